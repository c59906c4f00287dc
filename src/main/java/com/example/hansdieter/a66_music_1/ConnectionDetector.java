/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.hansdieter.a66_music_1;

public class ConnectionDetector {
}
