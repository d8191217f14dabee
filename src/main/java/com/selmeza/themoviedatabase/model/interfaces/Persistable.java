/*
 * Single-method contract for objects that store themselves, returning nothing.
 */
package com.selmeza.themoviedatabase.model.interfaces;

public interface Persistable {

    void persist();
}
