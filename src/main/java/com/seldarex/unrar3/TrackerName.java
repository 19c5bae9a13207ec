/*
 * Enumerates two tracker kinds with no fields or behaviour.
 */
package com.seldarex.unrar3;

public enum TrackerName {
  APP_TRACKER,
  GLOBAL_TRACKER
};
