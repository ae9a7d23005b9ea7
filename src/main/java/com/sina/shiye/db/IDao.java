/*
 * Common contract for DAOs whose rows are fetched, deleted and checked by one string key.
 */
package com.sina.shiye.db;

import java.util.List;

public interface IDao<T> {
    
    void insert(T t);
    
    void update(T t);
    
    void delete(String t);
    
    T get(String key);
    
    boolean isExist(String key);
    
    List<T> getAll();
    
}
