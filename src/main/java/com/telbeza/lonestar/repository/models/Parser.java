package com.telbeza.lonestar.repository.models;

import com.telbeza.lonestar.datasource.parsing.ParseResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters a list's items by a query on its own thread and hands the result to onComplete, on that
 * thread. An interrupted parser reports nothing. onPartialComplete is part of the callback pair,
 * but the filter is quick enough to report once.
 */
public abstract class Parser extends Thread {
    private List<Item> source;
    private String query;

    public Parser() {
        setDaemon(true);
    }

    public abstract void onPartialComplete(Parser parser, ParseResult result);

    public abstract void onComplete(Parser parser, ParseResult result);

    /**
     * Starts the thread. An empty query keeps every item; otherwise an item is kept when its Name
     * contains the query (any case), and a group that does not match keeps its matching children.
     */
    public void parse(List<Item> items, String query) {
        this.source = items;
        this.query = query == null ? "" : query.toLowerCase(Locale.ROOT);
        start();
    }

    @Override
    public void run() {
        ParseResult result = new ParseResult();
        result.items = filter(source);
        if (!isInterrupted()) {
            onComplete(this, result);
        }
    }

    private List<Item> filter(List<Item> items) {
        List<Item> kept = new ArrayList<>();
        for (Item item : items) {
            if (query.isEmpty() || (item.Name != null && item.Name.toLowerCase(Locale.ROOT).contains(query))) {
                kept.add(item);
            } else if (item.items != null && !item.items.isEmpty()) {
                List<Item> children = filter(item.items);
                if (!children.isEmpty()) {
                    Item group = new Item();
                    group.Name = item.Name;
                    group.TargetId = item.TargetId;
                    group.Anchor = item.Anchor;
                    group.Locked = item.Locked;
                    group.items = children;
                    kept.add(group);
                }
            }
        }
        return kept;
    }
}
