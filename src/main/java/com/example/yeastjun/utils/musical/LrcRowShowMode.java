/*
 * The three states in which a lyric row can be drawn.
 */
package com.example.yeastjun.utils.musical;

public enum LrcRowShowMode {

    Normal,
    HightLight,
    TrySelected
}
