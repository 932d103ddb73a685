/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.dramerel.dao;

public class TaskDao {
}
