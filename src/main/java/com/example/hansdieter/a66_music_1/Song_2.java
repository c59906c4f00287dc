/*
 * Holds one song's image address, title, artist, source and genre as read-only strings set once in
 * the constructor.
 */
package com.example.hansdieter.a66_music_1;

public class Song_2 {

    private String bild, title, artist, source, genre;

    /**
     * All six arguments are strings, so callers must keep the order bild, title, album, artist,
     * source, genre.
     */
    public Song_2(String bild, String title, String album, String artist, String source, String genre) {
        this.bild = bild;
        this.title = title;
        this.artist = artist;
        this.source = source;
        this.genre = genre;
    }

    public String getBild() {
        return bild;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getSource() {
        return source;
    }

    public String getGenre() {
        return genre;
    }
}
