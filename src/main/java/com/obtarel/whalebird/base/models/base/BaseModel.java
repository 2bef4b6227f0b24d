/*
 * Makes every subclass Serializable. The ID declared here covers only this class, not its
 * subclasses.
 */
package com.obtarel.whalebird.base.models.base;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
    private static final long serialVersionUID = 4880987404282852738L;
}
