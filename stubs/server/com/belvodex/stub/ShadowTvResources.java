/*
 * Part of the host's stand-in: a TV has no touch mode. A view in a window answers from
 * the window (the start and the tests set it off); a view not yet in a window answers from the
 * framework's config_defaultInTouchMode, which Robolectric takes from a phone (true) and a TV sets
 * false. This answers it as a TV does. Registered in robolectric.properties.
 */
package com.belvodex.stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Returns false for config_defaultInTouchMode instead of the resource's value; every other id goes
 * to the real getBoolean.
 */
@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {
	@RealObject
	private Resources mResources;

	@Implementation
	protected boolean getBoolean(int id) {
		if (id == com.android.internal.R.bool.config_defaultInTouchMode) {
			return false;
		}
		return reflector(ResourcesReflector.class, mResources).getBoolean(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		boolean getBoolean(int id);
	}
}
