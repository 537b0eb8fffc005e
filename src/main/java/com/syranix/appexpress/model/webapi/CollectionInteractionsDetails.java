package com.syranix.appexpress.model.webapi;

public class CollectionInteractionsDetails {

    private String id;  // post id
    private int f;      // favs
    private int c;      // comments
    private int uf;     // 1 if the user faved the post

    public String getId() { return id; }
    public int getFavsCount() { return f; }
    public int getCommentsCount() { return c; }
    public int getUserFav() { return uf; }
}
