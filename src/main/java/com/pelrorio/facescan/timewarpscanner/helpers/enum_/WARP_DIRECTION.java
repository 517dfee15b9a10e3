/*
 * Plain two-value enum for the vertical and horizontal warp directions, with no fields or
 * behaviour.
 */
package com.pelrorio.facescan.timewarpscanner.helpers.enum_;

public enum WARP_DIRECTION {
	VERTICAL,
	HORIZONTAL;
}
