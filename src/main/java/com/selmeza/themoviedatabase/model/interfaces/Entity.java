/*
 * Member-less marker annotation; with default retention it cannot be seen through reflection at
 * run time.
 */
package com.selmeza.themoviedatabase.model.interfaces;

public @interface Entity {
}
