// Stand-in for GeckoLib 4's GeoBone: a bone of a geo model and its rotation.
package software.bernie.geckolib.cache.object;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class GeoBone implements CoreGeoBone {
	private float rotX, rotY, rotZ;

	public float getRotX() { return rotX; }

	public float getRotY() { return rotY; }

	public float getRotZ() { return rotZ; }

	public void setRotX(float rotX) { this.rotX = rotX; }

	public void setRotY(float rotY) { this.rotY = rotY; }

	public void setRotZ(float rotZ) { this.rotZ = rotZ; }
}
