/*
 * Package-private class with no members beyond its default constructor.
 */
package com.renriza.mobilesdk;

class RequestManagerFactory {
}
