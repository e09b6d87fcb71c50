/*
 * Pairs a group name with a list of PlayFiDevice objects. The constructor sets both, and plain
 * getters and setters read or replace them.
 */
package com.obneza.klipsch.GetSet;

import com.solrovia.playfi.sdk.controller.PlayFiDevice;

import java.util.ArrayList;

public class ItemListGetSet {

    String group_name;
    ArrayList<PlayFiDevice> itemArrayList;

    public ItemListGetSet(String group_name, ArrayList<PlayFiDevice> itemArrayList) {
        this.group_name = group_name;
        this.itemArrayList = itemArrayList;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it also change
     * this object.
     */
    public ArrayList<PlayFiDevice> getItemArrayList() {
        return itemArrayList;
    }

    public void setItemArrayList(ArrayList<PlayFiDevice> itemArrayList) {
        this.itemArrayList = itemArrayList;
    }
}
