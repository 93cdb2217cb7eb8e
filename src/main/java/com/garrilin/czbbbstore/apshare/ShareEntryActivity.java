/*
 * Declares an empty class with no fields, methods or declared superclass.
 */
package com.garrilin.czbbbstore.apshare;

public class ShareEntryActivity {
}
