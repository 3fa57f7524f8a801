/*
 * Binds game and app cards from a shared Vector to RecyclerView rows, loads each card's image with
 * Picasso and wires three gestures on every row. A tap opens the card according to its link and
 * type: a Play link goes to the store, an installed app is launched, a website goes to a browser,
 * and game or untyped cards open webViewActivity2 along with the whole listCards list. The hide
 * button asks the server to hide the card and drops it from cards when an answer body arrives. A
 * long press removes the card from favorites or adds it, chosen by sname, through FavFunction.
 */
package com.melvifen.boremenot;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvifen.boremenot.Model.HideGame;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForGames;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
    private final String TAG = "GridAdapter";
    public static final String PARCEL = "mylist";
    public static HashSet<Integer> selectedCards;
    private LayoutInflater inflater;
    FavFunction favf;
    /**
     * The rows actually shown: getItemCount, every bind and every removal use this Vector, and
     * getCards returns this same instance.
     */
    private Vector<Object> cards;
     /**
      * The value "fav" switches the long press to the remove-from-favorites dialog; any other
      * value gives the add dialog.
      */
     private String sname;
    Context mContext;
    /**
     * Sent whole to webViewActivity2 as a Parcelable list; removals in this adapter touch only
     * cards, never this list.
     */
    List<CardContainer> listCards = new ArrayList<>();


    /**
     * Keeps references to the given list and Vector, not copies, so the caller and this adapter
     * share them.
     */
    public GridAdapter(Context context, List<CardContainer> list, Vector<Object> cards, String sname) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.listCards = list;
        this.sname = sname;
        this.cards = cards;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View recycle;
        // getItemViewType returns 1 for every position, so rows always take the recycle layout
        // branch here.
        if (viewType != 1) {
            // inflate post ads layout
            recycle = inflater.inflate(R.layout.ad_layout, viewGroup, false);
        } else {
            // inflate menu item layout
            recycle = inflater.inflate(R.layout.recycle, viewGroup, false);
        }
        return new ViewHolder(recycle, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        try {
            // Any exception here, such as an element that is not a CardContainer, is swallowed and
            // leaves the ImageView as it was.
            String url = ((CardContainer) cards.get(position)).imageurl;
            if (null != url) {
                try {
                    url = url.replace("http:", "https:");
                }catch (Exception e){

                }
                // The place image shows while loading and shop_place_holder if the load fails; a
                // null URL skips loading altogether.
                Picasso.get().load(url).placeholder(R.mipmap.place).error(R.mipmap.shop_place_holder).into(viewHolder.imageView);
            }
        } catch (Exception e) {
        }

        final TextView mTitleView = viewHolder.itemView.findViewById(R.id.name);

        final Button hidebtn= viewHolder.itemView.findViewById(R.id.hide);
        hidebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is taken at tap time and held as an object for the network callback
                // that runs later.
                final Object hiddenCard = cards.get(position);
                String link = ((CardContainer) hiddenCard).link;
                String hiddenlink ="";
                try {
                // The link travels Base64 encoded in the request path; every Java platform
                // supports UTF-8, so the catch is not expected to run.
                byte[] message = link.getBytes("UTF-8"); // Step 1: string to byte array
                // Step 2: Convert byte array to base64
                 hiddenlink = Base64.encodeToString(message, Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The request runs asynchronously; Retrofit on Android delivers these callbacks on
                // the main thread, after the user may have scrolled or hidden other rows.
                RetroFitForGames.getService().hidegame("hidegame/" + hiddenlink).enqueue(new Callback<HideGame>() {

                    @Override
                    public void onResponse(Call<HideGame> call, Response<HideGame> response) {

                        // An error answer has no body: the hide failed and the card stays.
                        if (response.body() == null) {
                            onFailure(call, null);
                            return;
                        }
                        Context context = mContext;
                        // The toast text is the string form of the HideGame answer.
                        CharSequence text = String.valueOf( response.body());
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                        // The card hidden is removed by identity, since earlier removals may
                        // have shifted its index since the tap.
                        cards.remove(hiddenCard);
                        // A full refresh rebinds every row, which also recreates the listeners
                        // with positions that match the shortened Vector.
                        notifyDataSetChanged();

                    }

                    // Also reached from onResponse with a null Throwable; it reads nothing from t,
                    // so that call only shows the toast.
                    @Override
                    public void onFailure(Call<HideGame> call, Throwable t) {
                        Context context = mContext;
                        CharSequence text = "failed";
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();

                    }
                });

            }
        });

        mTitleView.setText(((CardContainer) cards.get(position)).name);



        String type = ((CardContainer) cards.get(position)).type;
        // The adlogo badge marks app cards; INVISIBLE rather than GONE keeps its layout space on
        // other cards.
        if (type.equals("app")) {
            viewHolder.itemView.findViewById(R.id.adlogo).setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemView.findViewById(R.id.adlogo).setVisibility(View.INVISIBLE);
        }


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Play links skip the type handling: the package id is the text after the first
                // "id=", so ".../details?id=com.x.y" gives "com.x.y"; such links are expected to
                // contain "id=".
                if (((CardContainer) cards.get(position)).link.contains("play.google.com")) {
                    openAppRating(mContext, (((CardContainer) cards.get(position)).link).split("id=", 2)[1]);
                } else {
                    final String name = ((CardContainer) cards.get(position)).name;
                    final String link = ((CardContainer) cards.get(position)).link;
                    final String imageurl = ((CardContainer) cards.get(position)).imageurl;
                    final String type = ((CardContainer) cards.get(position)).type;
                    final String packageName = ((CardContainer) cards.get(position)).packageName;
                    boolean isAppInstalled=false;

                    // Cards of type "game", "null" or empty go to the else branch; among the
                    // others only "app" and "website" are handled, and any other type does nothing
                    // on tap.
                    if (type.length()!=0 && type!=null && !type.equals("game") && !type.equals("null")) {
                        final PackageManager pm = mContext.getPackageManager();
                        // Every installed package is scanned and the flag is set on a name match;
                        // the loop does not stop early, and the Chrome package is never counted as
                        // installed here.
                        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

                        for (int i = 0; i < packages.size(); i++) {

                            // check if the package is installed or not
                            if (!"com.android.chrome".equals(packages.get(i).packageName)) {

                                if (packageName.equals(packages.get(i).packageName)) {
                                    isAppInstalled = true;
                                }
                            }
                        }

                        if (type.equals("app")) {
                            Log.e(TAG, "1");
                            if (isAppInstalled) {
                                Log.e(TAG, "2");
                                // Starts the installed app through its launcher entry.
                                Intent LaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                                mContext.startActivity(LaunchIntent);
                            } else {
                                try {
                                    Log.e(TAG, "3");
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The market: scheme needs a store app to handle it; without
                                    // one startActivity throws and the catch opens the store's web
                                    // page instead.
                                    intent.setData(Uri.parse("market://details?id=" + packageName));
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                    Log.e(TAG, "4");
                                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                    mContext.startActivity(intent);
                                    Log.d(TAG, "Exception: " + e.getMessage());
                                }
                            }

                        } else if (type.equals("website")) {
                            Log.e(TAG, "5");
                            // The link is first offered to Chrome; without Chrome startActivity
                            // throws ActivityNotFoundException and the retry with setPackage(null)
                            // lets any browser take it; NEW_TASK lets the start work from a
                            // non-Activity context.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.chrome");
                            try {
                                Log.e(TAG, "6");
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                intent.setPackage(null);
                                mContext.startActivity(intent);
                                Log.d(TAG, "Exception: " + ex.getMessage());
                            }
                        }
                    }else {
                        // Game and untyped cards open in webViewActivity2 with the card's image,
                        // link and name as extras.
                        Intent intent = new Intent(mContext, webViewActivity2.class);
                        intent.putExtra("IMAGE_URL", imageurl);
                        intent.putExtra("WEB_LINK", link);
                        intent.putExtra("GAME_NAME", name);

                        //Creating a bundle object to pass the card list
                        Bundle args = new Bundle();
                        // The cast needs listCards to be an ArrayList of Parcelable cards; any
                        // other List type throws ClassCastException here.
                        args.putParcelableArrayList(PARCEL, (ArrayList<? extends Parcelable>) listCards);
                        intent.putExtras(args);
                        mContext.startActivity(intent);
                    }
                }


            }
        });



        // The field initializers run when this listener is created during bind, so name, link and
        // the rest are a snapshot of the card at that position then, not at long-press time.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            String name = ((CardContainer) cards.get(position)).name;
            String link = ((CardContainer) cards.get(position)).link;
            String imageurl = ((CardContainer) cards.get(position)).imageurl;
            String type = ((CardContainer) cards.get(position)).type;
            String packageName = ((CardContainer) cards.get(position)).packageName;
            Bitmap bitmap = null;




            @Override
            public boolean onLongClick(View view) {

                // Needs the ImageView to hold a BitmapDrawable, or this cast throws; the bitmap is
                // later handed to addShortcut.
                bitmap = ((BitmapDrawable) (viewHolder.imageView).getDrawable()).getBitmap();

                // In the favorites list a long press offers removal; elsewhere it offers adding.
                if (sname.equals("fav")) {

                    final Dialog dialog = new Dialog(mContext);
                    dialog.setContentView(R.layout.custom_dialog);

                    TextView txt = dialog.findViewById(R.id.txt_dia);
                    txt.setText("Do you want to remove " + name + " from your favorites?");
                    dialog.show();
                    Button btnyes = dialog.findViewById(R.id.btn_yes);
                    btnyes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            favf = new FavFunction(mContext);

                            // The returned index is used directly as a position in cards, so it
                            // must match the order of cards; a negative value removes nothing and
                            // leaves the list as is.
                            int indexRemove = favf.removeFromFavorite(link);
                            if (indexRemove >= 0) {
                                cards.remove(indexRemove);
                                notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        }
                    });

                    Button btnno = dialog.findViewById(R.id.btn_no);
                    btnno.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }else {

                    final Dialog dialog = new Dialog(mContext);
                    dialog.setContentView(R.layout.custom_dialog);

                    TextView txt = dialog.findViewById(R.id.txt_dia);
                    txt.setText("Adding " + name + " to favorites... Do you also want to create it's homescreen shortcut?");
                    dialog.show();

                    // Yes adds the favorite and a homescreen shortcut; No below adds only the
                    // favorite.
                    Button btnyes = dialog.findViewById(R.id.btn_yes);
                    btnyes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            favf = new FavFunction(mContext);

                            Boolean favAdded = favf.addToFavorite(imageurl, link, name, type, packageName);
                            // The shortcut is created even when addToFavorite reports false.
                            favf.addShortcut(name, link, imageurl, type, packageName, bitmap);

                            // recreate rebuilds the hosting Activity; the cast requires mContext
                            // to be an Activity.
                            if (favAdded) {
                                Activity a = (Activity) mContext;
                                a.recreate();
                            }
                            dialog.dismiss();
                        }
                    });

                    Button btnno = dialog.findViewById(R.id.btn_no);
                    btnno.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            favf = new FavFunction(mContext);

                            Boolean favAdded = favf.addToFavorite(imageurl, link, name, type, packageName);
                            if (favAdded) {
                                Activity a = (Activity) mContext;
                                a.recreate();
                            }
                            dialog.dismiss();
                        }
                    });

                    return true;
                }
            }
        });

    }

    /**
     * Method to get the size.
     *  @return this method will return the size of the given data.
     * */

    @Override
    public int getItemCount() {
        // Counts cards, not listCards, so the row count follows hides and removals.
        return cards.size();
    }


     @Override
     public int getItemViewType(int position) {
         // Every row gets view type 1; the get call has no effect except throwing for a position
         // outside cards.
         cards.get(position);
         return 1;
     }

     @Override
     public long getItemId(int position) {
         // Ids equal positions, so a card's id changes when rows before it are removed.
         return position;
     }


     /**
      * Looks up only image_view, name and hide; the remaining view fields stay null.
      */
     public class ViewHolder extends RecyclerView.ViewHolder {
         private ImageView imageView, nativeAdIcon;
         private TextView tv, nativeAdTitle, nativeAdBody, nativeAdSocialContext;
         private Button button, nativeAdCallToAction;
         private int viewType;

         public ViewHolder(View itemView, int viewType) {
             super(itemView);
             this.viewType = viewType;
             imageView = itemView.findViewById(R.id.image_view);
             tv = itemView.findViewById(R.id.name);
             button = itemView.findViewById(R.id.hide);


         }


     }

    /**
     * Returns the live Vector itself, so changes made through it need a notify call on this
     * adapter to be shown.
     */
    public Vector<Object> getCards() {
        return cards;
    }

    /**
     * packageName is the store package id. The intent is bound to the Play Store app when one can handle
     * it; otherwise the store web page is opened.
     */
    public static void openAppRating(Context context, String packageName) {

        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        boolean marketFound = false;

        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = context.getPackageManager()
                .queryIntentActivities(rateIntent, 0);
        // Only the first Play Store activity found is started; the break prevents a second start.
        for (ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Google Play was already open in a search result
                //  this make sure it still go to the app page you requested
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                rateIntent.setComponent(componentName);
                context.startActivity(rateIntent);
                marketFound = true;
                break;

            }
        }

        // if GP not present on device, open web browser
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(webIntent);
        }
    }





}
