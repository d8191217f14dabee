/*
 * Base for the model classes: persist throws UnsupportedOperationException naming the runtime
 * class, and none of these models override it.
 */
package com.selmeza.themoviedatabase.model;

import com.selmeza.themoviedatabase.model.interfaces.Persistable;

/**
 * Abstract class for MDB entities
 */
public abstract class AbstractMDBEntity implements Persistable {

    @Override
    public void persist() {
        throw new UnsupportedOperationException(this.getClass().getName() + " operation persist not supported");
    }
}
