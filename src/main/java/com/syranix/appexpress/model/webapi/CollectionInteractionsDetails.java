package com.syranix.appexpress.model.webapi;

public class CollectionInteractionsDetails {

    private String id;  // post id
    private int f;      // favs
    private int c;      // comments
    private int uf;     // 1 if the user faved the post

    public String getId() { return id; }
    public int getF() { return f; }
    public int getC() { return c; }
    public int getUf() { return uf; }
}
