package com.melvifen.boremenot.Model;

/**
 * Gson model for the user id response; nothing reads its content.
 */
public class UserID {
}
