/*
 * Paging request keys and their defaults: 15 per page, page 0, and the largest long as the
 * starting maxId.
 */
package com.dramerel.bean;

/**
 * 分页参数
 */
public class Paginate {
    
    public static final String pageSize = "pageSize";
    public static final String pageNumber = "pageNumber";
    public static final String maxId = "maxId";
    
    public int size = 15;
    public int number = 0;
    public Long id = Long.MAX_VALUE;
    
}
