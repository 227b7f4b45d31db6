/*
 * Stand-in for android.graphics.Camera, whose native part Robolectric lacks. It keeps the current
 * 3D rotation (camera axes: x right, y up, z into the screen) with a save/restore stack, and
 * getMatrix replaces the matrix's contents with that rotation projected onto the screen from a
 * camera 576 units in front of it.
 */
package fenvarel.livewallpaperholidayphotos;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.Deque;

@Implements(Camera.class)
public class ShadowGraphicsCamera {

	private static final float DISTANCE=576f;

	private float[] rotation={1, 0, 0, 0, 1, 0, 0, 0, 1};
	private final Deque<float[]> saved=new ArrayDeque<>();

	@Implementation
	protected void save() {
		saved.push(rotation.clone());
	}

	@Implementation
	protected void restore() {
		if (!saved.isEmpty()) rotation=saved.pop();
	}

	@Implementation
	protected void rotateX(float deg) {
		float c=cos(deg), s=sin(deg);
		rotate(new float[] {1, 0, 0, 0, c, -s, 0, s, c});
	}

	@Implementation
	protected void rotateY(float deg) {
		float c=cos(deg), s=sin(deg);
		rotate(new float[] {c, 0, s, 0, 1, 0, -s, 0, c});
	}

	@Implementation
	protected void rotateZ(float deg) {
		float c=cos(deg), s=sin(deg);
		rotate(new float[] {c, -s, 0, s, c, 0, 0, 0, 1});
	}

	/** Screen y points down and camera y up, hence the signs on the y terms. */
	@Implementation
	protected void getMatrix(Matrix matrix) {
		float[] r=rotation;
		matrix.setValues(new float[] {
				r[0], -r[1], 0,
				-r[3], r[4], 0,
				r[6]/DISTANCE, -r[7]/DISTANCE, 1});
	}

	private void rotate(float[] b) {
		float[] a=rotation;
		float[] p=new float[9];
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++) {
				p[i*3+j]=a[i*3]*b[j]+a[i*3+1]*b[3+j]+a[i*3+2]*b[6+j];
			}
		}
		rotation=p;
	}

	private static float cos(float deg) {
		return (float) Math.cos(Math.toRadians(deg));
	}

	private static float sin(float deg) {
		return (float) Math.sin(Math.toRadians(deg));
	}
}
