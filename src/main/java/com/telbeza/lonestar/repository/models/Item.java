package com.telbeza.lonestar.repository.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an index list, as written in the list files: a group (Name and items) or a topic
 * (TargetId, optional Anchor such as "#part"). Locked is "true" for topics outside the edition.
 * A TargetId ending in "json" names a sub-list file.
 */
public class Item {
    public String Name;
    public String TargetId;
    public String Anchor;
    public String Locked;
    public List<Item> items = new ArrayList<>();
}
