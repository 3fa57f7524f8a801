package com.melvifen.boremenot.Model;

/**
 * Gson model for the play-count response; nothing reads its content.
 */
public class IncreaseCount {
}
