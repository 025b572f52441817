package com.telbeza.lonestar.datasource.parsing;

import com.telbeza.lonestar.repository.models.Item;

import java.util.List;

/**
 * The items a Parser delivers.
 */
public class ParseResult {
    public List<Item> items;
}
