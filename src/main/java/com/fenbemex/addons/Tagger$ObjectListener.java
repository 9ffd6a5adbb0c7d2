package com.fenbemex.addons;

/**
 * Handed to the Tagger add-on, which calls it back with an argument array when it needs the app:
 * to transform bytes, or to show a message or a value to the user. The answer goes back to the
 * add-on.
 */
public interface Tagger$ObjectListener {
   Object getResult(Object[] args);
}
