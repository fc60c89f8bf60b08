package com.valmelia.Scratchview;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 *  Scratch view interface.
 *
 */
public interface IScratchView {
	/**
	 * Set scratch pattern
	 * @param pattern drawable pattern.
	 */
	public void setScratchPattern(Drawable pattern);
	/**
	 * Set scratch pattern
	 * @param pattern bitmap pattern.
	 */
	public void setScratchPattern(Bitmap pattern);

    /**
     * Set scratch pattern
     * @param pattern animation drawable pattern.
     */
	public void setScratchPattern(AnimationDrawable pattern);

    /**
     * Set scratch pattern
     * @param pattern color pattern.
     */
	public void setScratchPattern(int pattern);

    /**
     * Set size of revealable.
     * @param pixel brush size in pixels.
     */
	public void setRevealSize(int pixel);

    /**
     * Enabled sound effect.
     * @param flag Parameter which set to true if want to enable sound effect, false if disable.
     */
    public void setSoundEffectEnalbe(boolean flag);

	/**
	 * Get the scratched ratio.
	 */
	public float getScratchRatio();
	
	/**
	 * Reset scratch view
	 */
	public void resetScratch();
	
	/**
	 * Reveal all scratch view.
	 */
	public void reveal();
	
	//Set scratch-able
	public boolean isScratchable();
	/**
	 * Setter counterpart of isScratchable. A view is scratchable until told otherwise; while the
	 * flag is false, touches do not scratch. A reveal already under way goes on.
	 */
	public void setScratchable(boolean flag);

	/**
	 * Set scratch listener to get notification when scratched more then predefined ratio.
	 * @param scratchListener scratch listener interface.
	 */
	public void setOnScratchListener(OnScratchListener scratchListener);

    /**
     * Scratch listener interface.
     */
	public interface OnScratchListener {
		/**
		 * Called when scratched ratio changed.
		 * @param isRevealed flag that indicated whether this scratch view is revealed or not.
		 * @param value ratio value of scratched area to entire area.
		 */
		public void onRatioChanged(boolean isRevealed, float value);

		/**
		 * The value that indicated when scratch view will be revealed it self.
		 * @return compare ratio value
		 */
		public float getRatioValue();
	}

}
