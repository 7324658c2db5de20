package android.support.v4.c;

/**
 * The lock that o takes while it touches its shared pool of spare arrays.
 */
class a {
}
