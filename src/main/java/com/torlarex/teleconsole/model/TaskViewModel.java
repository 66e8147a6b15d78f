/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.torlarex.teleconsole.model;

public class TaskViewModel {

}
