/*
 * Declares an empty activity class that has no fields, methods or behaviour of its own.
 */
package com.valtalix.mz.ui.activity;

public class ManageAppsProgressActivity {
}
