/*
 * Shows the detail screen for one offer, choosing between a plain catch layout and a scratch-off
 * layout from the item's scratcher type and its seen flag. For scratch layouts, initDatas wires
 * one of two ScratchView variants; when scratching reports a ratio of 100, it reports the reveal
 * to CoreLibrary, marks the offer seen and swaps the overlay for the offer content. Every button
 * routes its action through mCallback from the parent class. Images are requested from the
 * CoreLibrary media pool: a resource in the returned array is applied at once, and later
 * deliveries come through onMedia callbacks posted to the UI thread. loadViews must run before
 * setUpViews and setUpScratcherType, which dereference the fields it fills.
 */
package fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmelia.Scratchview.IScratchView;
import com.valmelia.Scratchview.ScratchView;

import java.util.ArrayList;

import me.actv8.core.CoreInterface;
import me.actv8.core.actv8_ui.R;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.CLog;

import module.MediaPool.AbstractResource;
import module.MediaPool.MediaPoolInterface;
import module.MediaPool.MediaUtils;
import module.MediaPool.impl.Resource;

/**
 * Implements the media pool callback so the fragment itself can receive the scratcher overlay
 * image requested in initDatas, which passes this as the callback.
 */
public class CatchDetailFragment extends ItemDetailFragment implements MediaPoolInterface.MediaPoolCallbackInterface
{

	private ScratchView scratch_view;
	private ScratchView full_scratch_view;

	private TextView scratchView_text;
	private TextView promCatch_TextView;
	private TextView from_text;
	private TextView scratcher_info_desc;
	private ImageView in_body_image;
	private ImageView scratcherImageOverlay;

	private Button saveToWalletButton;
	private Button noThanksButton;
	private Button calendarButton;
	private Button buyNowButton;

	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private LinearLayout fillerLayout;
	private LinearLayout secondFillerLayout;

	private boolean redeemOnlineFlag = false;
	private DigitalOfferXT newOfferFromWalletInsert;
	private DigitalOfferXT oneTimeRedemptionCodeUpdated_mainItem = null;

	private View buttonSave;

	@Override
	protected int getLayoutRes()
	{
		// Scratcher type 0 or an already seen offer gets the catch layout. Since a full reveal
		// sets seen to true, an offer scratched once reopens in the catch layout.
		if(getItem().getScratcherType() == 0 || getItem().getOfferInfoLight().isSeen())
		{
			return R.layout.fragment_catch_detail;
		}
		return R.layout.fragment_scratch_detail;
	}

	@Override
	protected void initDatas(View rootView)
	{
		loadViews(rootView);
		DisplayMetrics dm = getResources().getDisplayMetrics();


		// Evaluates the same conditions again to tell which layout was inflated.
		if(getLayoutRes() == R.layout.fragment_scratch_detail)
		{
			final Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
			scratcher_info_desc.setText(mainItem.getScratcherText());
			// Type 1 uses the partial scratch_view over an image overlay. Any other nonzero type
			// uses full_scratch_view in the else branch.
			if(getItem().getScratcherType() == 1)
			{

				if(getItem().getScratcher_img() != null && !getItem().getScratcher_img().isEmpty())
				{

					Display display = getActivity().getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int width = size.x;
					// Height keeps a 32:15 ratio to the screen width, e.g. width 1080 gives 16200
					// / 32 = 506 after integer division.
					int height = (width * 15) / 32;
					ArrayList<String> urls = new ArrayList<String>();
					String url = MediaUtils.getMediaServerUrl(getItem().getScratcher_img());
					urls.add(url);
					// The empty default leaves res non-null with length 0 if the request throws,
					// so the bitmap step below is skipped.
					Resource[] res = new Resource[0];
					try
					{
						// Passing this means a later delivery reaches onMedia, which sets the same
						// overlay. The check below covers a resource that is already in the
						// returned array.
						res = CoreLibrary.getInstance().getResources(this, urls, new MediaPoolInterface.ImageResource(width, height), false);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					if(res != null && res.length == 1)
					{
						if(res[0].getResource() != null)
						{
							scratcherImageOverlay.setImageBitmap((Bitmap) res[0].getResource());
						}
					}
					// The pager and its indicator stay hidden while the overlay image shows, and
					// are restored once the reveal completes.
					viewPager.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					scratcherImageOverlay.setVisibility(View.VISIBLE);
				}
				secondFillerLayout.setVisibility(View.GONE);
				full_scratch_view.setVisibility(View.GONE);
				CLog.i(this.getClass().getSimpleName(), "Scratch init");
				scratch_view.setScratchable(true);
				// Converts 60 dp to pixels, e.g. density 2.0 gives a 120 px reveal size.
				int size = (int) (60 * dm.density);
				scratch_view.setRevealSize(size);
				scratch_view.setScratchPattern(BitmapFactory.decodeResource(getResources(), R.drawable.scratch_overlay));
				scratch_view.setOnScratchListener(new IScratchView.OnScratchListener()
				{

					@Override
					public float getRatioValue()
					{
						// The first call hides the filler layout through runOnUiThread, so the
						// visibility change happens on the UI thread. Later calls find it gone and
						// skip this.
						if(fillerLayout.getVisibility() == View.VISIBLE)
						{
							CatchDetailFragment.this.getActivity().runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									fillerLayout.setVisibility(View.GONE);
								}
							});
						}
						// This variant returns 45 to ScratchView; the full variant returns 50.
						return 45;
					}

					@Override
					public void onRatioChanged(boolean reveal, float ratio)
					{
						CLog.w("Cathc", "Reveal : " + ratio);
						// Only a ratio of exactly 100 acts; other ratios are only logged.
						if(ratio == 100)
						{
							// Returns when the fragment is detached. The check repeats inside run
							// because the fragment can detach between posting and running.
							if(getActivity() == null)
							{
								return;
							}
							CatchDetailFragment.this.getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if(getActivity() == null)
									{
										return;
									}
									scratcherImageOverlay.startAnimation(animationFadeOut);
									scratch_view.setVisibility(View.GONE);
									// Reports the reveal before setting seen, which makes
									// getLayoutRes choose the catch layout next time.
									CoreLibrary.getInstance().revealOffer(mainItem, CoreInterface.Offer_origin.CATCH);
									mainItem.getOfferInfoLight().setSeen(true);
									// Only an overlay shown at init (the type 1 image case) is
									// replaced by the pager and indicator.
									if(scratcherImageOverlay.getVisibility() == View.VISIBLE)
									{
										scratcherImageOverlay.setVisibility(View.GONE);
										viewPager.setVisibility(View.VISIBLE);
										radioGroup.setVisibility(View.VISIBLE);
									}
									// Prize offers also play a sound on reveal.
									if(getItem().getPromotionType() == DigitalOffer.PromotionType.prize)
									{
										MediaPlayer winningMedia = MediaPlayer.create(getActivity(), R.raw.mobii_prize);
										// Released once played, so each prize reveal frees its player.
										winningMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
										{
											@Override
											public void onCompletion(MediaPlayer mp)
											{
												mp.release();
											}
										});
										winningMedia.start();
									}
								}
							});
						}
					}
				});
			}

			else
			{
				// The full variant hides the partial view and the first filler right away; the
				// second filler is hidden on the first ratio query.
				scratch_view.setVisibility(View.GONE);
				fillerLayout.setVisibility(View.GONE);
				full_scratch_view.setVisibility(View.VISIBLE);
				full_scratch_view.setScratchable(true);
				int size = (int) (60 * dm.density);
				full_scratch_view.setRevealSize(size);
				full_scratch_view.setScratchPattern(BitmapFactory.decodeResource(getResources(), R.drawable.fullscratcher));
				full_scratch_view.setOnScratchListener(new IScratchView.OnScratchListener()
				{

					@Override
					public float getRatioValue()
					{
						if(secondFillerLayout.getVisibility() == View.VISIBLE)
						{
							CatchDetailFragment.this.getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									secondFillerLayout.setVisibility(View.GONE);
								}
							});
						}
						return 50;
					}

					@Override
					public void onRatioChanged(boolean reveal, float ratio)
					{
						if(ratio == 100)
						{
							if(getActivity() == null)
							{
								return;
							}
							CatchDetailFragment.this.getActivity().runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									if(getActivity() == null)
									{
										return;
									}
									// Unlike the partial variant, this reveal has no fade, overlay
									// swap or prize sound.
									full_scratch_view.setVisibility(View.GONE);
									CoreLibrary.getInstance().revealOffer(mainItem, CoreInterface.Offer_origin.CATCH);
									mainItem.getOfferInfoLight().setSeen(true);
								}
							});
						}
					}
				});
			}
			// add configuration to the UI
			setUpViews();
			// Button setup and content layout run only for the scratch layout.
			setUpScratcherType(getItem().getPromoContentType(), rootView);
		}
		else
		{
			// The catch layout counts as seen as soon as it is shown.
			mainItem.getOfferInfoLight().setSeen(true);
		}
	}

	/**
	 * Looks up every view used by either layout; ids absent from the inflated layout yield null,
	 * which is why later code null-checks several fields. It calls setUpClickListeners last, so
	 * setUpViews can later replace the save button's listener.
	 */
	private void loadViews(View rootView)
	{
		scratch_view = (ScratchView) rootView.findViewById(R.id.scratch_view);
		full_scratch_view = (ScratchView) rootView.findViewById(R.id.full_scratch_view);
		scratchView_text = (TextView) rootView.findViewById(R.id.scratcherInfo);
		promCatch_TextView = (TextView) rootView.findViewById(R.id.promCatchTextView);
		from_text = (TextView) rootView.findViewById(R.id.itemDetailBrand);
		scratcher_info_desc = (TextView) rootView.findViewById(R.id.scratcher_info_desc);
		in_body_image = (ImageView) rootView.findViewById(R.id.inBodyImage);
		scratcherImageOverlay = (ImageView) rootView.findViewById(R.id.scratcherImageOverlay);
		// if catch layout
		saveToWalletButton = (Button) rootView.findViewById(R.id.saveToWallet);
		noThanksButton = (Button) rootView.findViewById(R.id.noThank);
		calendarButton = (Button) rootView.findViewById(R.id.addToCalendar);
		buyNowButton = (Button) rootView.findViewById(R.id.redeemOnline);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.positionIndice);

		fillerLayout = (LinearLayout) rootView.findViewById(R.id.fillerLayout);
		secondFillerLayout = (LinearLayout) rootView.findViewById(R.id.fillerLayoutSecond);

		setUpClickListeners();

	}

	private void setUpClickListeners()
	{
		if(buyNowButton != null)
		{
			buyNowButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// redeemOnlineFlag is set before the callback fires.
					redeemOnlineFlag = true;
					mCallback.onButtonClicked(ItemDetailFragment.OnButtonClickedListener.Action.BuyNowAction);
				}
			});
		}
		if(noThanksButton != null)
		{
			noThanksButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mCallback.onButtonClicked(ItemDetailFragment.OnButtonClickedListener.Action.NoThanksAction);
				}
			});
		}
		saveToWalletButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCallback.onButtonClicked(ItemDetailFragment.OnButtonClickedListener.Action.SaveToWalletAction);
			}
		});
	}

	/**
	 * Methode used to setUp views inside layout to the right configuration
	 */
	private void setUpViews()
	{


		// Alerts and expired offers collapse to a single full-width OK button, and the early
		// return skips the promotion-type branches.
		if((getItem().getPromotionType() == DigitalOffer.PromotionType.alert) || getItem().isExpired())
		{

			if(buyNowButton != null)
				buyNowButton.setVisibility(View.GONE);

			if (scratchView_text != null) {
				scratchView_text.setVisibility(View.INVISIBLE);
				// from_text is hidden only when scratchView_text exists in the layout.
				from_text.setVisibility(View.INVISIBLE);
			}

			if(promCatch_TextView != null)
			{
				promCatch_TextView.setText(getResources().getString(R.string.prom_catch_dl_scratch_try_again));
			}
			if(noThanksButton != null)
			{
				ViewGroup.LayoutParams params = noThanksButton.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				noThanksButton.setLayoutParams(params);
				// Only the look and text change; the button keeps its NoThanksAction listener from
				// setUpClickListeners.
				noThanksButton.setText(R.string.com_txt_ok_btn);
				noThanksButton.setBackground(getResources().getDrawable(R.drawable.scratch_btn_round));
				noThanksButton.setTextColor(Color.WHITE);
			}

			saveToWalletButton.setVisibility(View.GONE);

			return;
		}
		// get promoType
		if(getItem().getPromotionType() == DigitalOffer.PromotionType.prize)
		{
			noThanksButton.setVisibility(View.GONE);
			saveToWalletButton.setText(R.string.prom_catch_prize_detail);
			promCatch_TextView.setText(R.string.prom_catch_automatically_saved);
			// A view holds one click listener, so this replaces the SaveToWalletAction listener
			// and a prize's button sends RedeemPrizeAction.
			saveToWalletButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mCallback.onButtonClicked(ItemDetailFragment.OnButtonClickedListener.Action.RedeemPrizeAction);
				}
			});
		}
		else if(getItem().getPromotionType() == DigitalOffer.PromotionType.calendar)
		{
			if(saveToWalletButton != null)
			{
				saveToWalletButton.setVisibility(View.GONE);
			}
			if(buyNowButton != null)
			{
				buyNowButton.setVisibility(View.GONE);
			}
			// The calendar button replaces the save and buy buttons for calendar promotions.
			calendarButton.setVisibility(View.VISIBLE);
			calendarButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mCallback.onButtonClicked(ItemDetailFragment.OnButtonClickedListener.Action.SaveToCalendarAction);
				}
			});
		}
		else
		{
			// Redeem method 1 hides buy now; other values leave it as the layout set it.
			if(getItem().getRedeemMethod() == 1 && buyNowButton != null)
			{
				buyNowButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lays out the body by content type: 0 shows only the message; 1 to 4 show an in-body image,
	 * where 1 and 2 load the body media file, 3 and 4 load the thumbnail with a play button, and 2
	 * and 4 squeeze the description to one line.
	 */
	private void setUpScratcherType(int promoContentType, View rootView)
	{
		RelativeLayout inBodyImageWrapper = (RelativeLayout) rootView.findViewById(R.id.in_body_image_wrapper_layout);
		LinearLayout topSectionWrapperLayout = (LinearLayout) rootView.findViewById(R.id.top_section_linear_layout);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, 0, 0, 0);

		ArrayList<String> urls = new ArrayList<String>();

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int width = size.x;
		int height = (width * 15) / 32;
		// content type 0: message only
		if(promoContentType == 0)
		{
			// Message-only content gets extra padding instead of an image.
			promCatch_TextView.setPadding(30, 0, 30, 15);
			topSectionWrapperLayout.setPadding(0, 70, 0, 100);
		}
		else
		{
			// Every type other than 0 hides the scratcher info and brand texts.
			scratchView_text.setVisibility(View.GONE);
			from_text.setVisibility(View.GONE);
			inBodyImageWrapper.setVisibility(View.VISIBLE);
			in_body_image.setVisibility(View.VISIBLE);

			scratchView_text.setPadding(0, 0, 0, 0);
			scratcher_info_desc.setPadding(10, 0, 10, 0);

			switch(promoContentType)
			{
				case 1:
				case 3:
					promCatch_TextView.setVisibility(View.GONE);
					break;
				case 2:
				case 4:
					// Negative top and bottom margins pull the description into the space around
					// the image.
					llp.setMargins(0, -60, 0, -35);
					scratcher_info_desc.setLayoutParams(llp);
					scratcher_info_desc.setMaxLines(1);
					scratcher_info_desc.setEllipsize(TextUtils.TruncateAt.END);

					// devices without hardware keys leave less room for the text
					boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
					boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

					if(!hasMenuKey && !hasBackKey)
					{
						in_body_image.setPadding(0, 0, 0, 35);
						promCatch_TextView.setVisibility(View.GONE);
					}
					else
					{
						promCatch_TextView.setVisibility(View.VISIBLE);
						promCatch_TextView.setPadding(100, 0, 100, 10);
					}

					break;
			}

			String url;
			// Any type outside 1 to 4, e.g. 5, matches no switch case and falls to the thumbnail
			// branch here.
			if(promoContentType == 1 || promoContentType == 2)
			{
				url = MediaUtils.getMediaServerUrl(getItem().getBody_media_file());
			}
			else
			{
				url = MediaUtils.getMediaServerUrl(getItem().getBody_media_thumb());

				// The play button is a square a quarter of the screen width, e.g. 270 px on a 1080
				// px screen.
				RelativeLayout.LayoutParams playButtonLayout = new RelativeLayout.LayoutParams(width / 4, width / 4);
				playButtonLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

				// The play button is added only when a thumbnail path is present.
				if(getItem().getBody_media_thumb() != null && !getItem().getBody_media_thumb().isEmpty())
				{
					ImageView playButton = new ImageView(getActivity());
					playButton.setImageResource(R.drawable.play);
					playButton.setLayoutParams(playButtonLayout);
					inBodyImageWrapper.addView(playButton);
					playButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							mCallback.onButtonClicked(ItemDetailFragment.OnButtonClickedListener.Action.PlayMediaAction);
						}
					});
				}
			}

			urls.add(url);
			Resource[] res = new Resource[0];
			try
			{
				// An anonymous callback is used instead of this, so a late delivery sets
				// in_body_image rather than the scratcher overlay.
				res = CoreLibrary.getInstance().getResources(new MediaPoolInterface.MediaPoolCallbackInterface()
				{

					@Override
					public void onMediaProgress(int progress)
					{

					}

					@Override
					public void onMedia(AbstractResource<?> res)
					{
						if(getActivity() == null)
						{
							return;
						}
						// The cast gives access to getResource, whose value is then cast to
						// Bitmap.
						final Resource res_t = (Resource) res;
						CatchDetailFragment.this.getActivity().runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								if(res_t.getResource() != null)
								{
									in_body_image.setImageBitmap((Bitmap) res_t.getResource());
								}
							}
						});
					}
				}, urls, new MediaPoolInterface.ImageResource(width, height), false);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Applies the image when it is already in the returned array; otherwise the callback
			// above sets it later.
			if(res != null && res.length == 1)
			{
				if(res[0].getResource() != null)
				{
					in_body_image.setImageBitmap((Bitmap) res[0].getResource());
				}
			}
		}

	}

	/**
	 * Load progress is ignored.
	 */
	@Override
	public void onMediaProgress(int progress)
	{
	}

	/**
	 * Receives the overlay image requested in initDatas. It returns when the fragment is detached,
	 * and otherwise posts the bitmap to the UI thread.
	 */
	@Override
	public void onMedia(AbstractResource<?> res)
	{
		if(getActivity() == null)
		{
			return;
		}
		final Resource res_t = (Resource) res;
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(res_t.getResource() != null)
				{
					scratcherImageOverlay.setImageBitmap((Bitmap) res_t.getResource());
				}
			}
		});
	}
}
