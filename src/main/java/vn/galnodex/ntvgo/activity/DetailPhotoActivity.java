/*
 * Shows one photo article. It reads an ItemNews parcel from the intent under "result" and requests
 * "article/view" with its id, content type and optional style. The JSON reply is parsed, and the
 * title, description, counts, an image slider and a related-items list are filled from it. Network
 * callbacks parse the reply and post all view work to the UI thread. Tapping a related photo
 * reloads this same screen through openPhotoDetail and requestDetail, while other content types
 * open other activities. finish always returns RESULT_OK and carries an auction only if the
 * live-notify listener received one.
 */
package vn.galnodex.ntvgo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.news.adapter.NewsAdapter;
import app.home.callbacks.AuctionListener;
import app.home.callbacks.NavigationListener;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.AppConfig;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.model.Option;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import vn.galnodex.ntvgo.util.ScreenMetrics;
import vn.galnodex.ntvgo.util.ShareHelper;

/**
 * Activity used to display photo news details.
 */
public class DetailPhotoActivity extends BaseActivity {
	private TextView actionBarTitle,titleText,descriptionText,categoryText,timeText,shareButton,shareFbButton,commentButton,viewCountButton,likeButton;
	private WebView webView;
	private RecyclerView recyclerView;
	private ImageView searchButton;
	private RelativeLayout sliderContainer;
	private ImageView thumbnailImage;
	private SliderLayout sliderLayout;
	private ShareHelper shareHelper;
	/**
	 * Kept so resetSlider can detach it before the next load adds a new one; otherwise an old
	 * listener would keep writing its own "n / size" text into the shared indicator.
	 */
	private ViewPagerEx.OnPageChangeListener pageChangeListener;
	/**
	 * Created on the first request, reused for later reloads, and cancelled in finish.
	 */
	private ApiClient httpRequest;
	private ProgressBar progressBar,webViewProgressBar;
	private ScrollView scrollView;
	/**
	 * Starts as the parcelled item and is replaced by the server's parsed copy in parseDetail, or
	 * by a tapped related photo in openPhotoDetail; the share and comment buttons use whichever
	 * item is current.
	 */
	private ItemNews currentNews;
	private LinearLayout backButton;
	private ArrayList<ItemNews> relatedNews;
	private LinearLayout contentLayout;
	/**
	 * Set only by onAuctionUpdated and handed back to the caller as the "result" extra in finish.
	 */
	private ItemAuction auction;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Screen tracking runs on every resume, not just the first.
		trackScreen(getString(R.string.fa_detail_photo));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_photo);
		// Views must be bound before readIntentData, because the request callbacks and bindData
		// write to these fields.
		initViews();
		// When an auction update arrives, it is stored and the screen closes, so the caller gets
		// it through finish.
		registerLiveNotifyReceiver(false, new AuctionListener() {
			
			@Override
			public void onAuctionUpdated(ItemAuction item) {
				auction = item;
				finish();
			}
			
			@Override
			public void onAuctionSelected(ItemAuction item) {
				
			}
		});
		readIntentData();
		setClickListeners();
	}
	
	@Override
	public void finish() {
		// The result is RESULT_OK even with no auction; in that case the intent has no extras.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(auction != null ) 
		{
			bundle.putParcelable("result", auction);
			intent.putExtras(bundle);
		};
		setResult(RESULT_OK, intent);
		
		// The pending request is cancelled before super.finish, and any exception is only printed
		// so closing still goes ahead.
		try {
			if (httpRequest != null) {
				httpRequest.cancel();
			}
			clearPending();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}
	
	private void readIntentData() {
		// If the extras or the parcel are missing, the screen closes at once. The parcel only
		// supplies the id and content type; the full article comes from the server.
		Bundle intentExtras = getIntent().getExtras();
		if (intentExtras == null) {
			finish();
			return;
		}

		currentNews = intentExtras.getParcelable("result");
		if (currentNews == null) {
			finish();
			return;
		}

		requestDetail();

	}
	
	private void setClickListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareNews(currentNews);
			}
		});
		shareFbButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Created on the first Facebook-share tap and reused after that.
				if(shareHelper == null)
					shareHelper = new ShareHelper(DetailPhotoActivity.this);
				
				shareHelper.share(currentNews);
			}
		});
		commentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPanel(currentNews);
			}
		});
	}
	
	/**
	 * Initializes view components.
	 */
	private void initViews() {
		
		scrollView = findViewById(R.id.scrollView);
		
		backButton = findViewById(R.id.buttonBack);
		
		actionBarTitle = findViewById(R.id.textActionbarTitle);

		searchButton = (ImageView)findViewById(R.id.buttonSearch);
		searchButton.setVisibility(View.GONE);
		
		
		thumbnailImage = findViewById(R.id.imageThumbnail);

		titleText = findViewById(R.id.textTitle);
		descriptionText = findViewById(R.id.textDescription);
		sliderContainer = (RelativeLayout) findViewById(R.id.layoutSliderLayout);

		sliderLayout = (SliderLayout)findViewById(R.id.sliderLayout);
		categoryText = findViewById(R.id.textCategoryTitle);
		timeText = findViewById(R.id.textTime);

		shareButton = findViewById(R.id.buttonShare);
		shareFbButton = findViewById(R.id.buttonShareFb);
		commentButton = findViewById(R.id.buttonComment);
		viewCountButton = findViewById(R.id.buttonView);
		likeButton = findViewById(R.id.buttonLike);
		webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.progressBar);
		webViewProgressBar = findViewById(R.id.progressBarWebview);
		contentLayout = findViewById(R.id.layoutContent);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		// The title text is hidden; the action bar shows the loaded logo instead.
		actionBarTitle.setVisibility(View.GONE);
		applyActionBarColor();
		applyMainBackground();
		loadActionBarLogo();
	}

	private void clearPending() {}
	
	private void resetSlider() {
		sliderLayout.stopAutoCycle();
		sliderLayout.removeAllSliders();
		if(pageChangeListener != null)
			sliderLayout.removeOnPageChangeListener(pageChangeListener);
	}
	private void openPhotoDetail(ItemNews item) {
		// Skipped while closing, so no request starts for a screen that is going away.
		if (isDestroyed() || isFinishing()) return;
		clearPending();

		currentNews = item;

		// Content is hidden and the spinner shown until requestDetail's success path reverses
		// both.
		thumbnailImage.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		requestDetail();
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void bindData() {
		thumbnailImage.setVisibility(View.GONE);
		titleText.setText(currentNews.getTitle());

		if (MyApplication.getInstance().isEmpty(currentNews.getDescription())) {
			descriptionText.setVisibility(View.GONE);
		} else {
			descriptionText.setText(currentNews.getDescription());
			descriptionText.setVisibility(View.VISIBLE);
		}

		categoryText.setText(currentNews.getCategoryTitle());
		timeText.setText(currentNews.getTime());

		// A count of "0" or an empty count shows blank text; for example, "12" shows "12".
		commentButton.setText(!MyApplication.getInstance().isEmpty(currentNews.getCommentCount()) && !currentNews.getCommentCount().equals("0") ? currentNews.getCommentCount() : "");

		// An empty view count falls back to "0".
		viewCountButton.setText(!MyApplication.getInstance().isEmpty(currentNews.getViewCount()) ? currentNews.getViewCount() : "0");

		setupSlider();
	}
	
	private void setupSlider() {
		// Hidden by default and shown again only when at least one image parses.
		sliderContainer.setVisibility(View.GONE);
		String imagesData = currentNews.getImages();

		// Cleared before the empty-images return, so the previous article's slides never stay on
		// screen.
		resetSlider();


		if(MyApplication.getInstance().isEmpty(imagesData)) {
			return;
		}
		// The images field is JSON array text. Each parsed Option's label is passed to image() as
		// the slide source.
		ArrayList<Option> lists = ApiJsonParser.parseBanners(ApiJsonParser.parseArray(imagesData));
		if(lists != null && lists.size()!=0) 
		{
			ImageView buttonPrev = (ImageView)findViewById(R.id.buttonPrevSlide);
			ImageView buttonNext = (ImageView)findViewById(R.id.buttonNextSlide);
			
			final int size = lists.size();
			
			final TextView indicator = (TextView) findViewById(R.id.textIndicator);
			indicator.setText(1 + " / " + size);
			
			ScreenMetrics metrics = new ScreenMetrics(this);
			
			// slider keeps a 16:9 ratio of the screen width
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)sliderContainer.getLayoutParams();
			// Height is width*9/16 in integer math; for example, a width of 1080 gives 9720/16 =
			// 607.
			int height = metrics.getWidth()*9/16;
			params.width = metrics.getWidth();
			params.height = height;
			sliderContainer.setLayoutParams(params);
			sliderContainer.setVisibility(View.VISIBLE);
			
			final com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
			options.centerCrop();
			
			for (int i = 0; i < lists.size(); i++) {
				Option option = lists.get(i);
				final com.glide.slider.library.slidertypes.BaseSliderView textSliderView = new com.glide.slider.library.slidertypes.DefaultSliderView(this);
				textSliderView.image(option.getLabel())
				.setRequestOption(options)
				.setProgressBarVisible(true)
				.setOnSliderClickListener(new com.glide.slider.library.slidertypes.BaseSliderView.OnSliderClickListener() {

					@Override
					public void onSliderClick(com.glide.slider.library.slidertypes.BaseSliderView baseSliderView) {
					}
				});
			
				sliderLayout.addSlider(textSliderView);
			}
			
			pageChangeListener = new ViewPagerEx.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Positions are zero-based; position 2 of 5 shows "3 / 5".
					String text = (position + 1) + " / " + size;
					indicator.setText(text);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			};
			sliderLayout.addOnPageChangeListener(pageChangeListener);
			sliderLayout.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
			sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
			sliderLayout.setCustomAnimation(new com.glide.slider.library.animations.DescriptionAnimation());
			sliderLayout.setDuration(5000L);
			
			// Auto-cycling every 5000 ms runs only with two or more slides.
			if(size > 1) {
				sliderLayout.startAutoCycle();
			}else {
				sliderLayout.stopAutoCycle();
			}
			if(sliderLayout.getCurrentPosition() > 0) {
				sliderLayout.setCurrentPosition(lists.size() - 1, false);
				sliderLayout.moveNextPosition();
			}
			
			
			// Each load starts at the first slide.
			sliderLayout.setCurrentPosition(0, false);
			
			buttonPrev.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sliderLayout.movePrevPosition(true);
				}
			});
			buttonNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sliderLayout.moveNextPosition(true);
				}
			});
			// With a single image, both arrows are disabled.
			buttonPrev.setEnabled(size != 1);
			buttonNext.setEnabled(size != 1);
		}
	}
	

	private void requestDetail()
	{
		// When offline, no request is sent; the dialog offers a retry that calls this method
		// again.
		if (!MyApplication.getInstance().isNetworkConnected()) {
			showNetworkError();
			return;
		}

		if (httpRequest == null) {
			httpRequest = new ApiClient(this);
		}

		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(currentNews.getId()));
		params.put("content_type", String.valueOf(currentNews.getContentType()));
		AppConfig config = MyApplication.getInstance().getConfigManager().getConfig();

		// The style parameter is sent only once the app config has loaded.
		if(config != null) {
			params.put("style", config.getStyle());
		}

		httpRequest.requestAsync(false, ApiHelper.buildUrl("article/view"), params, new ApiClient.ApiCallback() {
			@Override
			public void onFailure(int statusCode) {
				// The error dialog is posted only while the activity is alive.
				if (!isFinishing() && !isDestroyed())
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showNetworkError();
						}
					});
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// parseDetail posts bindData before this runnable is posted, so the views are
				// filled before the content becomes visible.
				if (!isFinishing() && !isDestroyed()) {
					parseDetail(content);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing() && !isDestroyed()) {
								contentLayout.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		});

	}

	/**
	 * Checks run in order: empty body, unparseable JSON, status other than 200 (showing the
	 * server's "msg"), and an unparseable article. Each failure posts an error dialog that closes
	 * the screen.
	 */
	private void parseDetail(String response) {
		if (MyApplication.getInstance().isEmpty(response)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showErrorAndFinish(getString(R.string.msg_empty_data));
				}
			});
			return;
		}
		response = response.trim();

		JSONObject json = ApiJsonParser.parseObject(response);
		if (json == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showErrorAndFinish(getString(R.string.msg_empty_data));
				}
			});
			return;
		}

		int status = ApiJsonParser.readInt(json, "status");
		if (status != 200) {
			final String message = ApiJsonParser.readString(json, "msg");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showErrorAndFinish(message);
				}
			});
			return;
		}


		// result.data holds the article, and result.relate holds the related items.
		JSONObject result = ApiJsonParser.readObject(json, "result");
		JSONObject data = ApiJsonParser.readObject(result, "data");
		JSONArray relateArr = ApiJsonParser.readArray(result, "relate");
		currentNews = ApiJsonParser.parseNews(data,null);

		if (currentNews == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showErrorAndFinish(getString(R.string.msg_empty_data));
				}
			});
			return;
		}

		relatedNews = ApiJsonParser.parseNewsList(relateArr);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bindData();
				setupRelatedList();
				// Scrolls back to the top so a reloaded article is not shown mid-page.
				scrollView.smoothScrollTo(0, 0);
			}
		});
	}

	private void setupRelatedList() {
		// A one-column grid behaves as a vertical list.
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1);
		recyclerView.setLayoutManager(layoutManager);

		int widthSpace = getResources().getDimensionPixelSize(R.dimen.space_item);

		// configure padding for recyclerview
		recyclerView.setPadding(widthSpace, recyclerView.getPaddingTop(), widthSpace, recyclerView.getPaddingBottom());

		// divider between items
		if (recyclerView.getItemDecorationCount() == 0) {
			DividerItemDecoration space = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
			recyclerView.addItemDecoration(space);
		}

		final NewsAdapter adapter = new NewsAdapter(this, relatedNews, 1, 1);
		recyclerView.setAdapter(adapter);
		// Nested scrolling is off so the list scrolls along with the outer ScrollView.
		recyclerView.setNestedScrollingEnabled(false);
		adapter.setListener(new NewsAdapter.NewsActionListener() {
			@Override
			public void onNewsClick(ItemNews item) {
				// Photos reload in place; news, video and audio open another activity; any other
				// type is ignored.
				if (item.getContentType().equals("photo")) {
					resetSlider();
					openPhotoDetail(item);
				} else if (item.getContentType().equals("news") ||
						item.getContentType().equals("video") ||
						item.getContentType().equals("audio")
				) {
					AppConfig config = MyApplication.getInstance().getConfigManager().getConfig();

					// The content type "news" goes to DetailNewsActivity, and so does type "news".
					// Otherwise, style "2" picks DetailVideoBoxActivity and anything else picks
					// DetailVideoActivity; for example, a video item with style "2" opens
					// DetailVideoBoxActivity.
					Class<?> mClass =
							item.getContentType().equals("news") ? DetailNewsActivity.class :
									item.getType().equals("news") ? DetailNewsActivity.class :
											config != null && config.getStyle().equals("2") ?
													DetailVideoBoxActivity.class : DetailVideoActivity.class;

					Bundle bundle = new Bundle();
					bundle.putParcelable("result", item);
					openActivity(mClass, bundle);
				}
			}

			@Override
			public void onNewsComment(ItemNews item) {
				showPanel(item);
			}

			@Override
			public void onNewsShare(ItemNews item) {
			}
		});
	}

	private void showNetworkError() {
		// One dialog choice retries the request and the other closes the screen.
		showAlertDialogWithResIds(false, R.string.notification, R.string.msg_network_error, R.string.close, R.string.try_again, new NavigationListener() {
			@Override
			public void onPrevious() {
				requestDetail();
			}

			@Override
			public void onNext() {
				finish();
			}
		});
	}

}
