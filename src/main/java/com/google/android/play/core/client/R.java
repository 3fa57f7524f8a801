package com.google.android.play.core.client;

public final class R {
  // Preventing instantiation of a resource wrapper
  private R() {}
  
  public static final class style {
    public static final int Theme_PlayCore_Transparent = 0x7f120210;

    private style() {}   
  } 
}
