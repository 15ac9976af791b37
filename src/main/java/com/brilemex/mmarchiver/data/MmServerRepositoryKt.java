/*
 * Package-private constants: a header name and the HTTP unauthorized status code.
 */
package com.brilemex.mmarchiver.data;

public final class MmServerRepositoryKt {
    static final String TOKEN_HEADER = "Token";
    static final int HTTP_CODE_UNAUTHORIZED = 401;
}
