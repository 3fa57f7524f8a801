/*
 * Shows shops from a list as cards with a name and a Picasso-loaded image. A tap opens ShopWebview
 * with the shop's link and name. A long press hands the image currently shown to FavFunction to
 * make a homescreen shortcut for the shop.
 */
package com.melvifen.boremenot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvifen.boremenot.Model.Shop;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShopRecyclerViewAdapter extends RecyclerView.Adapter<ShopRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "ShopRecyclerViewAdapter";
    private Context context;
    private List<Shop> list;
    FavFunction favf;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ShopRecyclerViewAdapter(Context context, List<Shop> list) {
        this.context = context;
        // The list is kept by reference, so the caller's changes show only after a notify call.
        this.list = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_card_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final Shop shop = list.get(position);
        viewHolder.name.setText(shop.getShopName());
        try {
            if (null != shop.getImageLink()) {
                String url = shop.getImageLink();
                try {
                     url = shop.getImageLink().replace("http:", "https:");
                }catch (Exception e){
                    url = shop.getImageLink();
                }
                // place shows while loading and shop_place_holder on error; a null link leaves the
                // ImageView untouched, and any exception is only logged.
                Picasso.get().load(url).placeholder(R.mipmap.place).error(R.mipmap.shop_place_holder).into(viewHolder.imageView);
            }
        } catch (Exception e) {
        Log.i(TAG, "onBindViewHolder: "+e);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(context, ShopWebview.class);
                // Uses the position bound to this row, looking the shop up again at tap time.
                intent.putExtra("SHOP_URL", list.get(position).getShopLink());
                intent.putExtra("SHOP_NAME",list.get(position).getShopName());
                context.startActivity(intent);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            // Captured once, when the listener is created during bind.
            String name = list.get(position).getShopName();
            String link = list.get(position).getShopLink();
            String imageurl = list.get(position).getImageLink();
            Bitmap bitmap = null;

            @Override
            public boolean onLongClick(View view) {
                // Take the shown image as a bitmap for the shortcut icon
                bitmap = ((BitmapDrawable) (viewHolder.imageView).getDrawable()).getBitmap();
                // The cast above throws unless the ImageView holds a BitmapDrawable.
                favf = new FavFunction(context);
                // Only a shortcut is made here; no favorite is stored for shops.
                favf.addShortcut(name, link, imageurl, bitmap);

                // Returning true consumes the long press, so the tap handler does not also open
                // the shop.
                return true;
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            imageView =  itemView.findViewById(R.id.image_view);

        }
    }
}
