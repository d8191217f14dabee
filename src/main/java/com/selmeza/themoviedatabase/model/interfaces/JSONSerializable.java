/*
 * Single-method contract returning a JSON string, with T bounded to entity subclasses.
 */
package com.selmeza.themoviedatabase.model.interfaces;

import com.selmeza.themoviedatabase.model.AbstractMDBEntity;

public interface JSONSerializable<T extends AbstractMDBEntity> {

    String serializeAsJSON();
}
