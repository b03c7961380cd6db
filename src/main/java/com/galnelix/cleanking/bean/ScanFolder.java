/*
 * Declares an empty class with no fields or methods.
 */
package com.galnelix.cleanking.bean;

public class ScanFolder {
}
