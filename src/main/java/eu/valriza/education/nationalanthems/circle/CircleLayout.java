package eu.valriza.education.nationalanthems.circle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import eu.valriza.education.nationalanthems.R;

import app.drawing.BitmapFrame;
import app.drawing.BitmapMemoryCache;
import app.drawing.CountingBitmapDrawable;

import app.ui.AppUtils;

import zaldano.circle.CircleItemView;

public class CircleLayout extends ViewGroup {

	private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent motionEvent_down, MotionEvent motionEvent_move, float velocityX, float velocityY) {
			if (!flingEnabled) {
				return false;
			}
			try {
				int x = viewWidth / 2;
				int y = viewHeight / 2;
				float xd = motionEvent_down.getX() - x;
				// Screen y grows downward, so it is flipped to make a positive yd mean above the
				// centre. The quadrants are then 1 upper right, 2 upper left, 3 lower left and 4
				// lower right.
				float yd = viewHeight - motionEvent_down.getY() - y;
				int quadrant_down = quadrantOf(xd, yd);

				float xmm = motionEvent_move.getX() - x;
				float ymm = viewHeight - motionEvent_move.getY() - y;
				int quadrant_move = quadrantOf(xmm, ymm);

				FlingRunnable fling = null;
				// The quadrants of the down and current events, and whether the gesture passed
				// through quadrant 3, decide the sign of the summed velocity. All other
				// combinations keep it as it is.
				if (quadrant_down == quadrant_move && quadrant_down == 2 && Math.abs(velocityX) < Math.abs(velocityY)) {
					fling = new FlingRunnable((velocityX + velocityY) * -1);
				} else if ((quadrant_down == quadrant_move && quadrant_down == 3)
						|| (quadrant_down == 1 && quadrant_move == 3)
						|| (quadrant_down == quadrant_move && quadrant_down == 4 && Math.abs(velocityX) > Math.abs(velocityY))
						|| (quadrant_down == 2 && quadrant_move == 3)
						|| (quadrant_down == 3 && quadrant_move == 2)
						|| (quadrant_down == 3 && quadrant_move == 4)
						|| (quadrant_down == 4 && quadrant_move == 3)
						|| (quadrant_down == 2 && quadrant_move == 4 && quadrantVisited[3])
						|| (quadrant_down == 4 && quadrant_move == 2 && quadrantVisited[3])) {
					fling = new FlingRunnable((velocityX + velocityY) * -1);
				} else {
					fling = new FlingRunnable(velocityX + velocityY);
				}

				post(fling);
			} catch (Exception ex) {
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent motionEvent) {
			try {
				// Compute the item IDX with the MotionEvent
				tappedIndex = childAtPoint(motionEvent.getX(), motionEvent.getY());
				// Clear the pressed state of the earlier tap
				if (pressedView != null) {
					pressedView.setPressed(false);
					pressedView = null;
				}
				// Set the pressed state to the child if index is valid
				if (tappedIndex >= 0) {
					pressedView = getChildAt(tappedIndex); // Get the pressed child
					pressedView.setPressed(true); // Set the pressed state for the View
				}
				if (pressedView != null) {
					// Snap to the pressed item and notify the listeners
					CircleItemView item = (CircleItemView)pressedView;
					if (selectedPosition != tappedIndex) {
						snapToChild(item, false);
						// Send an item selection event in this case
						// With snapping enabled the selection is reported from layoutChildren()
						if (!snapToItem && itemSelectedListener != null) {
							itemSelectedListener.onItemSelected(pressedView, ((CircleItemView) pressedView).getCFL_Item_name(), item.getCFL_Id_item_self());
						}
						// pressedView is cleared above when this tap hits no item, so this is
						// not reached.
						if (tappedIndex == -1) {
							return true;
						}
						if (itemClickListener != null) {
							itemClickListener.onItemClick(pressedView, ((CircleItemView) pressedView).getCFL_Item_name(), item.getCFL_Id_item_self());
						}
					} else {
						snapToChild(item, false);
						// The item is already selected: send an item click event
						if (itemClickListener == null) {
							return true;
						}
						itemClickListener.onItemClick(pressedView, ((CircleItemView) pressedView).getCFL_Item_name(), item.getCFL_Id_item_self());
					}
					return true;
				}
			} catch (Exception ex) {
			}

			return super.onSingleTapUp(motionEvent);
		}
	}

	private class FlingRunnable implements Runnable {
		private float sectorAngle;
		private boolean snapPending = true;
		private boolean flinged = false;
		private float velocity;

		public FlingRunnable(float velocity) {
			this(velocity, true);
		}

		public FlingRunnable(float velocity, boolean snap) {
			this.velocity = velocity;
			// This is integer division before widening, so 7 children give 51°, not 51.43°. With
			// no children it throws, and the callers catch that.
			this.sectorAngle = 360 / getChildCount();
			this.snapPending = snap;
			if (Math.abs(velocity) > 1) {
				this.flinged = true;
				// The newest runnable with real speed replaces the recorded one. Snap runnables
				// count too, since their velocity exceeds 1 unless the angle is 0.
				currentFling = this;
			}
		}

		@Override
		public void run() {
			try {
				if (running) {
					if (snapToItem) {
						if (Math.abs(this.velocity) > 1) {
							// The fling stops only when it has slowed below 200, the first child
							// is within 2° of a sector step from referenceAngle, and the item last
							// released is the selected one.
							if (Math.abs(this.velocity) < 200 && (Math.abs(globalAngle - referenceAngle) % this.sectorAngle < 2) && settledPosition == selectedPosition) {
								CircleItemView item = (CircleItemView) getChildAt(selectedPosition);
								// Only the newest fling reports that the rotation has finished;
								// older runnables end silently.
								if (flinged && currentFling == this && Math.abs(globalAngle - referenceAngle) % this.sectorAngle < 2 && selectedPosition == item.getPosition()) {
									if (settledPosition == selectedPosition) {
										if (rotationFinishedListener != null) {
											rotationFinishedListener.onRotationFinished(item, item.getCFL_Item_name());
										}
									}
								}
								return;
							} else {
								// Each frame turns velocity/spinSteps degrees and then decays.
								// With spinSteps 75, decayFactor is 16/15, so the steps add up to
								// about 16 × velocity / 75. A velocity of 1500 starts at 20° a
								// frame and totals about 320°.
								rotateBy(this.velocity / spinSteps);
								this.velocity /= decayFactor;
							}
						} else {
							// Once the fling has slowed to 1 or less, one snap aligns the selected
							// item; snapPending keeps it from being posted twice.
							if (snapPending) {
								snapPending = false;
								snapToChild((CircleItemView) getChildAt(selectedPosition), true);
							}
							return;
						}
					} else {
						// Without snapping, the spin stops below 0.5 and clears running, which
						// also ends any other posted rotation.
						if (Math.abs(this.velocity) < 0.5) {
							this.velocity = 0;
							running = false;
						} else {
							rotateBy(this.velocity / spinSteps);
							this.velocity /= decayFactor;
						}
					}
					post(this);
				} else {
					try {
						// While running is false this runnable is not reposted, so the rotation
						// ends here. The sleep pauses the thread running posted work for 100 ms.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, String item_name, int id_item_self);
	}
	public interface OnItemDownListener {
		void onItemDown(int id_item_self, String item_name, int res_item_body);
	}
	public interface OnItemSelectedListener {
		void onItemSelected(View view, String item_name, int id_item_self);
	}

	public interface OnRotationFinishedListener {
		void onRotationFinished(View resultView, String item_name);
	}

	/**
	 * Represents a touch event on an angle inside the circle. Since the view can
	 * be rotated the actual angle of the selection could not be the angle
	 * clicked on the screen.
	 */
	private double lastTouchAngle;
	private int viewWidth;
	private int viewHeight;
	private GestureDetector gestureDetector;
	private boolean[] quadrantVisited;

	/**
	 * The listener which will be used to notify events
	 */
	private OnItemClickListener itemClickListener = null;
	private OnItemSelectedListener itemSelectedListener = null;
	private OnRotationFinishedListener rotationFinishedListener = null;
	private OnItemDownListener itemDownListener = null;

	/**
	 * The index of the child which was tapped
	 */
	private int tappedIndex = -1;
	/**
	 * The child which is pressed, used to dispatch the pressed state
	 */
	private View pressedView = null;

	/**
	 * The position of the selected item
	 */
	private int selectedPosition = 0;

	private int touchChildIndex = NO_ID;

	/** The index of the circle child which is pressed */
	private int touchedIndex = -1;
	/**
	 * The position of the item on which the last touch ended
	 */
	private int settledPosition = -1;

	private int maxChildWidth = 0;
	private int maxChildHeight = 0;

	/**
	 * The size of the childs
	 */
	private int itemSize = 0;
	
	/**
	 * The radius of the circle layout
	 */
	private int radius = 0;
	/**
	 * The animation loaded for pressed children.
	 */
	private Animation itemAnimation = null;
	/**
	 * Defines if a child is shown with the pressed border
	 */
	private boolean animating = false;
	/**
	 * Defines if the fling rotation may run
	 */
	private boolean running = true;
	/**
	 * The globalAngle of the first child
	 */
	private float globalAngle = 90f;

	/**
	 * The reference angle at which an item is selected
	 */
	private float referenceAngle = 90f;

	/**
	 * The snap to child flag
	 */
	private boolean snapToItem = false;

	private boolean flingEnabled = true;
	private int spinSteps = 75;
	private float decayFactor = 1 + (5f / spinSteps);

	/**
	 * Resource id read from the layout attributes
	 */
	public int menuArrayId;
	public int menuSelfId = -1;
	public int menuParentId = -1;

	public String labelText = "";

	/**
	 * Divisors for the radius and the item size
	 **/
	public float radiusRatio = 3.5F;
	public float spacingRatio = 2.0F;

	/**
	 * Id of the item last picked in the circle, stored for the caller
	 */
	private int lastItemId = -1;

	/**
	 * Records the currently executing Runnable that handles the rotation. This
	 * is used to track whether the current rotation was started from a
	 * "fling-to-spin" action, or a result of a "snap-to-item" action.
	 */
	private FlingRunnable currentFling = null;

	private BitmapMemoryCache imageCache = null;

	public CircleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);

	}

	/**
	 * Returns the angle of a layout-relative point around the view centre, in degrees
	 * counterclockwise from the right. Straight up gives 90, left 180 and down 270.
	 */
	private double angleAt(double x, double y) {
		final double dx = x - viewWidth / 2d;
		final double dy = viewHeight - y - viewHeight / 2d;

		switch (quadrantOf(dx, dy)) {
		case 1:
			return Math.asin(dy / Math.hypot(dx, dy)) * 180 / Math.PI;

		case 2:
		case 3:
			return 180 - Math.asin(dy / Math.hypot(dx, dy)) * 180 / Math.PI;

		case 4:
			return 360 + Math.asin(dy / Math.hypot(dx, dy)) * 180 / Math.PI;

		default:
			// ignore, does not happen
			return 0;
		}
	}

	/**
	 * @return the quadrant (1-4) for the given coordinates, relative to the
	 *         midpoint.
	 */
	private static int quadrantOf(double x, double y) {
		// A point on an axis goes to the upper or the right quadrant.
		if (x >= 0) {
			return y >= 0 ? 1 : 4;
		} else {
			return y >= 0 ? 2 : 3;
		}
	}

	private int scaledSize(CircleItemView item, int size, float ratio) {
		// Only the selected item is scaled. The ratio is a divisor, so 0.5 doubles the size.
		return selectedPosition == item.getPosition() ? (int) (size / ratio) : size;
	}

	/**
	 * Gets the index of the child at the given x and y coordinates. These
	 * coordinates should be relative to the CircleLayout.
	 * 
	 * @param x
	 *            The x coordinate.
	 * @param y
	 *            The y coordinate.
	 * @return The child index or -1 if there is no view at the given coordinates.
	 */
	private int childAtPoint(float x, float y) {
		// Loop through the childs to find a child which contains the given x and y coordinates.
		for(int i = 0; i < getChildCount(); i++) {
			final View v = getChildAt(i);
			// Edges are exclusive, so a point on a child's border is not a hit.
			final boolean condition_x = v.getLeft() < x && v.getRight() > x;
			final boolean condition_y = v.getTop() < y && v.getBottom() > y;
			if (condition_x & condition_y) {
				return i; // ... return the child index
			}
		}
		return -1; // Otherwise return a invalid ID.
	}

	private void rotateBy(float degrees) {
		globalAngle += degrees;

		// Only one wrap is applied, so each step must stay within ±360 degrees to keep the angle
		// in range.
		if (globalAngle > 360) {
			globalAngle -= 360;
		} else if (globalAngle < 0) {
			globalAngle += 360;
		}

		layoutChildren(2, viewWidth, viewHeight);
	}

	private void snapToChild(CircleItemView item, boolean smooth) {
		try {
			if (snapToItem) {
				float current_globalAngle = item.getAngle();
				// This takes the shortest way to referenceAngle, giving an angle in [0, 180] and a
				// sign for the direction. With referenceAngle 90, an item at 200 gives 250, which
				// becomes 110 the other way.
				float angle = referenceAngle - current_globalAngle;
				if (angle < 0) {
					angle += 360;
				}

				int sign = 1;
				if (angle > 180) {
					angle = 360 - angle;
					sign = -1;
				}

				// Find the velocity whose decaying steps cover the angle
				float sum = 0;
				float velocity = 1;
				// The terms added here are velocity/spinSteps, with velocity growing by
				// decayFactor from 1. FlingRunnable takes the same steps in reverse as it decays
				// back to 1. So the run covers at least angle degrees, overshooting by at most one
				// step, unless its stop test ends it sooner.
				while (sum < angle) {
					velocity *= decayFactor;
					sum += (velocity) / spinSteps;
				}
				// A smooth snap is built with snapping off, so it ends without posting a further
				// snap. A non-smooth one snaps again when it slows.
				this.post(new FlingRunnable(sign * velocity, smooth ? false : true));
			}
		} catch (Exception ex) {
		}
	}

	private void layoutChildren(int caller, int width, int height) {
		try {
			// Layout children in a circle
			final int count = getChildCount();
			if (count == 0) {
				return;
			}

			float localGlobalAngle = globalAngle;
			// The sector is an integer, so with 7 children the items sit 51° apart and the gap
			// from the last back to the first is 54°.
			int sectorAngle = 360 / count;
			for (int i = 0; i < count; i++) {
				if (localGlobalAngle > 360) {
					localGlobalAngle -= 360;
				} else if (localGlobalAngle < 0) {
					localGlobalAngle += 360;
				}
				final CircleItemView child = (CircleItemView) getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				// refresh the position of the item with the current order
				if(caller == 1) {
					// Only onLayout (caller 1) renumbers positions by child index and records each
					// start angle once, with -1 meaning unset. Rotation passes keep both.
					child.setPosition(i);
					if(child.getStartAngle() == -1) {
						child.setStartAngle(localGlobalAngle);
					}
				}
				child.setAngle(localGlobalAngle);

				float xsize_draw = 1, ysize = 1;
				boolean update = false;
				boolean settled = false;
				float gap = Math.abs(localGlobalAngle - referenceAngle);
				float sizehalf = (float)sectorAngle / 2;
				// The child within half a sector of referenceAngle becomes selected. The selection
				// event is sent from here only when snapping is on.
				if (gap < sizehalf) {
					if (selectedPosition != child.getPosition()) {
						selectedPosition = child.getPosition();
						if (itemSelectedListener != null && snapToItem) {
							itemSelectedListener.onItemSelected(child, child.getCFL_Item_name(), child.getCFL_Id_item_self());
						}
					}
				}
				if (selectedPosition == child.getPosition()) {
					update = true;
					gap = Math.abs(localGlobalAngle - referenceAngle);
					// The scale divisor is the gap over half a sector, held at no less than 0.5.
					// With 6 children, a gap of 24° gives 0.8, so the item is drawn at 1.25 times
					// itemSize. A gap of 15° or less gives 0.5, which is double size and counts as
					// settled.
					xsize_draw = ysize = gap / sizehalf;
					if (ysize > 0.5f) {
						settled = false;
					} else {
						xsize_draw = ysize = 0.5f;
						settled = true;
					}
				}
				// left and top are the edges handed to layoutItem. Each item
				// is centred on the view centre plus radius along its angle.
				final double childLeft = (width / 2 - (scaledSize(child, itemSize, xsize_draw) / 2)) + radius * Math.cos(Math.toRadians(localGlobalAngle));
				int left = Math.round((float) childLeft);
				final double childTop = ((height / 2 - (scaledSize(child, itemSize, xsize_draw) / 2)) + radius * Math.sin(Math.toRadians(localGlobalAngle)));
				int top = Math.round((float) childTop);
				// Every item is raised by one itemSize. layoutItem lowers the selected item by
				// yOffset, which cancels this at full scale.
				top = top - itemSize;
				layoutItem(this, i, left, top, child, xsize_draw, settled, update);
				localGlobalAngle += sectorAngle;
			}
		} catch (Exception ex) {
		}
	}

	/* Layout an item into this circle view. */
	private void layoutItem(CircleLayout layout, int position, int left, int top, CircleItemView item, float xsize_draw, boolean settled, boolean update) {
		try {
			View child_button = null;
			View child_textbox = null;
			int _counter = item.getChildCount();
			for(int j = 0; j < _counter; ++j) {
				if(item.getChildAt(j) instanceof ImageButton) {
					child_button = item.getChildAt(j);
					// RotationTouchListener reads this tag back as the item, so touches before the
					// first layout see no item.
					child_button.setTag(item);
				} else if(item.getChildAt(j) instanceof TextView) {
					child_textbox = item.getChildAt(j);
				}
			}

			final int size = scaledSize(item, itemSize, xsize_draw);
			final int size_spacer = scaledSize(item, 4, xsize_draw);
			// At xsize_draw 0.5, size is twice itemSize, so yOffset equals itemSize: 120 and 60
			// for an itemSize of 60. Above 1 the offset turns negative.
			final int yOffset = (int) (size * (1.0f - xsize_draw));
			if (!update) {
				item.layout(left, top, left + size, top + size);
			} else {
				item.layout(left, top + yOffset, left + size, top + size + yOffset);
				// Notify the down listener about the selected item
				if (itemDownListener != null) {
					// This is sent on every layout of the selected item, including each rotation
					// frame.
					itemDownListener.onItemDown(item.getCFL_Id_item_self(), item.getCFL_Item_name(), item.getCFL_Item_res_body());
				}
			}
			if (child_textbox != null) {
				// Labels are hidden while the item moves into place; once it has settled, their
				// visibility is not changed here.
				if (!settled) {
					if (child_textbox.getVisibility() != GONE) {
						child_textbox.setVisibility(GONE);
					}
				} else {
					child_textbox.getVisibility();
				}
			}
			if (child_button != null) {
				// Inset the image button by the spacer on each side.
				child_button.layout(size_spacer, size_spacer, size - size_spacer, size - size_spacer);
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Attaches the rotation touch listener to the image button of each child
	 * view of this ViewGroup.
	 **/
	public void attachTouchListeners() {
		try {
			RotationTouchListener rotationTouchListener = new RotationTouchListener();
			final int count = getChildCount();

			for (int i = 0; i < count; i++) {
				View imageButton = null;
				// Only the first ImageButton of each child gets the shared listener.
				for (int j = 0; j < ((CircleItemView) getChildAt(i)).getChildCount(); ++j) {
					if (((CircleItemView) getChildAt(i)).getChildAt(j) instanceof ImageButton) {
						try {
							imageButton = ((CircleItemView) getChildAt(i)).getChildAt(j);
							imageButton.setOnTouchListener(rotationTouchListener);
							break;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns -1 when no child carries the id.
	 */
	public int indexOfItemId(int id_item_self) {
		try {
			final int count = getChildCount();
			for (int index = 0; index < count; index++) {
				CircleItemView p = (CircleItemView) getChildAt(index);
				if (p.getCFL_Id_item_self() == id_item_self) {
					return index;
				}
			}
			return -1;
		} catch (Exception ex) {
		}
		return -1;
	}

	protected void readAttributes(AttributeSet set) {
		try {
			gestureDetector = new GestureDetector(getContext(), new FlingGestureListener());
			// This is indexed directly by quadrant number 1 to 4, so slot 0 is never set.
			quadrantVisited = new boolean[] { false, false, false, false, false };
			itemAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_item_grid_down);
			imageCache = BitmapMemoryCache.getInstance();
			if (set != null) {
				// Readout the attributes defined by the layout editor
				final TypedArray styledAttrs = getContext().obtainStyledAttributes(set, R.styleable.CircleLayout);
				// The first child starts at the reference angle, so it begins selected.
				referenceAngle = globalAngle = styledAttrs.getInt(R.styleable.CircleLayout_referenceAngle, 90);
				flingEnabled = styledAttrs.getBoolean(R.styleable.CircleLayout_spinEnabled, true);
				snapToItem = styledAttrs.getBoolean(R.styleable.CircleLayout_snapToItem, false);
				// Snapping runs inside the fling runnable, so it is turned off whenever flinging
				// is.
				if (!flingEnabled) {
					snapToItem = false;
				}
				spinSteps = styledAttrs.getInt(R.styleable.CircleLayout_spinSteps, 75);
				// decayFactor depends on spinSteps and must follow any change to it.
				decayFactor = 1 + (5f / spinSteps);
				menuSelfId = styledAttrs.getInt(R.styleable.CircleLayout_menuSelfId, -1);
				menuParentId = styledAttrs.getInt(R.styleable.CircleLayout_menuParentId, -1);
				// TypedArray.getString returns null when the attribute is absent, so labelText may
				// be null.
				labelText = styledAttrs.getString(R.styleable.CircleLayout_menuTitle);
				menuArrayId = styledAttrs.getResourceId(R.styleable.CircleLayout_menuArray, -1);
				radiusRatio = styledAttrs.getFloat(R.styleable.CircleLayout_radiusRatio, 3.5f);
				spacingRatio = styledAttrs.getFloat(R.styleable.CircleLayout_menuGap, 2f);
				styledAttrs.recycle();
				// Without this a ViewGroup skips onDraw, and onDraw is the only place viewWidth
				// and viewHeight are stored. angleAt, onFling and the quadrant marking in onTouch
				// all read them. Without attributes this is never reached, so they stay 0.
				setWillNotDraw(false);
			}
		} catch (Exception ex) {
		}
	}

	public void loadItemImages() {
		try {
			// Each dimension is multiplied by 4 and divided by the display density, so 48 px at
			// density 2 becomes 96.
			int image_small_width_automacriptolari = getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_width_v1) * 4;
			int image_small_height_automacriptolari = getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_height_v1) * 4;
			int image_small_width_galaxycorestar = getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_width_v3) * 4;
			int image_small_height_galaxycorestar = getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_height_v3) * 4;
			final float scale = getResources().getDisplayMetrics().density;
			int image_small_width_bitmap_v1 = (int) (image_small_width_automacriptolari / scale);
			int image_small_height_bitmap_v1 = (int) (image_small_height_automacriptolari / scale);
			int image_small_width_bitmap_v3 = (int) (image_small_width_galaxycorestar / scale);
			int image_small_height_bitmap_v3 = (int) (image_small_height_galaxycorestar / scale);
			int i = 1;
			final int count = getChildCount();
			for (int index = 0; index < count; index++) {
				CircleItemView item = (CircleItemView) getChildAt(index);
				for (int j = 0; j < ((CircleItemView) getChildAt(index)).getChildCount(); ++j) {
					View imageButton;
					if (((CircleItemView) getChildAt(index)).getChildAt(j) instanceof ImageButton) {
						imageButton = (ImageButton) ((CircleItemView) getChildAt(index)).getChildAt(j);
						CountingBitmapDrawable cd = null;
						// Small images are cached under "s" plus the item name and large ones
						// under "b", both in the shared cache instance.
						cd = imageCache.getBitmap("s" + item.getCFL_Item_name());
						if(cd == null) {
							BitmapFrame smallFrame = AppUtils.loadBitmapFrame(getContext(), getResources(), ((CircleItemView) getChildAt(index)).getCFL_Item_res_drawable(), i, image_small_width_bitmap_v1, image_small_height_bitmap_v1, item.getCFL_Item_name(), false);
							cd = new CountingBitmapDrawable(getResources(), smallFrame.bitmap);
							imageCache.putBitmap("s" + item.getCFL_Item_name(), cd);
							// i carries the returned sample size into the next created frame. It
							// advances only when a small image is made.
							i = smallFrame.sampleSize;
						} else {
							item.setisLoaded(true);
						}
						CountingBitmapDrawable cd_high_definition = null;
						cd_high_definition = imageCache.getBitmap("b" + item.getCFL_Item_name());
						if(cd_high_definition == null) {
							BitmapFrame largeFrame = AppUtils.loadBitmapFrame(getContext(), getResources(), ((CircleItemView) getChildAt(index)).getCFL_Item_res_drawable(), i, image_small_width_bitmap_v3, image_small_height_bitmap_v3, item.getCFL_Item_name(), false);
							cd_high_definition = new CountingBitmapDrawable(getResources(), largeFrame.bitmap);
							imageCache.putBitmap("b" + item.getCFL_Item_name(), cd_high_definition);
						}
						// Only the first child shows the large image.
						if(index == 0) {
							((ImageButton)imageButton).setImageDrawable(cd_high_definition);
						} else {
							((ImageButton)imageButton).setImageDrawable(cd);
						}
					}
				}
			}
		} catch (OutOfMemoryError oom) {
		} catch (Exception ex) {
		}
	}

	public void refreshItemImage(int id_item_self, int image_views_to_refresh) {
		try {
			int image_small_width_automacriptolari = getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_width_v1) * 4;
			int image_small_height_automacriptolari = getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_height_v1) * 4;
			int image_small_width_galaxycorestar = getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_width_v3) * 4;
			int image_small_height_galaxycorestar = getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_height_v3) * 4;
			final float scale = getResources().getDisplayMetrics().density;
			int image_small_width_bitmap_v1 = (int) (image_small_width_automacriptolari / scale);
			int image_small_height_bitmap_v1 = (int) (image_small_height_automacriptolari / scale);
			int image_small_width_bitmap_v3 = (int) (image_small_width_galaxycorestar / scale);
			int image_small_height_bitmap_v3 = (int) (image_small_height_galaxycorestar / scale);
			int i = 1;
			final int count = getChildCount();
			for (int index = 0; index < count; index++) {
				CircleItemView item = (CircleItemView) getChildAt(index);
				if (item.getCFL_Id_item_self() != id_item_self) {
					continue;
				}
				for (int j = 0; j < item.getChildCount(); ++j) {
					View imageButton;
					if (item.getChildAt(j) instanceof ImageButton) {
						imageButton = (ImageButton) item.getChildAt(j);
						CountingBitmapDrawable cd = null;
						cd = imageCache.getBitmap("s" + item.getCFL_Item_name());
						if(cd == null) {
							BitmapFrame smallFrame = AppUtils.loadBitmapFrame(getContext(), getResources(), item.getCFL_Item_res_drawable(), i, image_small_width_bitmap_v1, image_small_height_bitmap_v1, item.getCFL_Item_name(), false);
							cd = new CountingBitmapDrawable(getResources(), smallFrame.bitmap);
							imageCache.putBitmap("s" + item.getCFL_Item_name(), cd);
							i = smallFrame.sampleSize;
						}
						CountingBitmapDrawable cd_high_definition = null;
						cd_high_definition = imageCache.getBitmap("b" + item.getCFL_Item_name());
						if(cd_high_definition == null) {
							BitmapFrame largeFrame = AppUtils.loadBitmapFrame(getContext(), getResources(), item.getCFL_Item_res_drawable(), i, image_small_width_bitmap_v3, image_small_height_bitmap_v3, item.getCFL_Item_name(), false);
							cd_high_definition = new CountingBitmapDrawable(getResources(), largeFrame.bitmap);
							imageCache.putBitmap("b" + item.getCFL_Item_name(), cd_high_definition);
						}
						// Other values of image_views_to_refresh fill the cache without changing
						// the button.
						if(image_views_to_refresh == 1) {
							((ImageButton)imageButton).setImageDrawable(cd);
						}
						if(image_views_to_refresh == 2) {
							((ImageButton)imageButton).setImageDrawable(cd_high_definition);
						}
					}
				}
				// The loop stops at the first matching item.
				if (item.getCFL_Id_item_self() == id_item_self) {
					break;
				}
			}
		} catch (OutOfMemoryError oom) {
		} catch (Exception ex) {
		}
	}

	public void releaseImages() {
		try {
			final int count = getChildCount();
			for (int index = 0; index < count; index++) {
				for (int j = 0; j < ((CircleItemView) getChildAt(index)).getChildCount(); ++j) {
					if (((CircleItemView) getChildAt(index)).getChildAt(j) instanceof ImageButton) {
						((ImageButton) ((CircleItemView) getChildAt(index)).getChildAt(j)).setImageBitmap(null);
					}
				}
			}
			// The shared cache is cleared only for a circle with a parent menu.
			if(menuParentId != -1) {
				imageCache.clearCache();
			}
		} catch (OutOfMemoryError oom) {
		} catch (Exception ex) {
		}
	}

	public void updateItemBorder(CircleItemView item, boolean pressed) {
		try {
			boolean isSelected = item.getisSelected();
			item.setBackgroundResource(pressed ? (isSelected ? R.drawable.shape_iv_border_pressed_selected : R.drawable.shape_iv_border_pressed_normal) : (isSelected ? R.drawable.shape_iv_border_selected : R.drawable.shape_iv_border_normal));
		} catch (Exception ex) {
		}
	}

	public void selectItem(int id_item_self, boolean color_selected) {
		try {
			for (int index = 0; index < getChildCount(); index++) {
				CircleItemView item = ((CircleItemView) getChildAt(index));
				item.setBackgroundResource(R.drawable.shape_iv_border_normal);
				item.setisSelected(false);
			}
			if (color_selected == true) {
				// An unknown id, or color_selected false, leaves no item marked.
				int selectedIndex = indexOfItemId(id_item_self);
				if(selectedIndex >= 0) {
					CircleItemView selectedItem = ((CircleItemView) getChildAt(selectedIndex));
					selectedItem.setBackgroundResource(R.drawable.shape_iv_border_selected);
					selectedItem.setisSelected(true);
				}
			}
		} catch (Exception ex) {
		}
	}

	public void stopAnimation() {
		running = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		if (touchedIndex == -1) {
			for (int cn = 0; cn < getChildCount(); cn++) {
				CircleItemView someChild = (CircleItemView) getChildAt(cn);
				for (int j = 0; j < someChild.getChildCount(); ++j) {
					// if the item button is pressed
					if (someChild.getChildAt(j) instanceof ImageButton) {
						// ...forward the event if the touch lies inside the child
						final View imgButton = someChild.getChildAt(j);
						final int left = someChild.getLeft();
						final int right = someChild.getRight();
						final int top = someChild.getTop();
						final int bottom = someChild.getBottom();
						// Left and top edges count as inside here, while childAtPoint excludes
						// every edge.
						boolean condition_x = (left <= motionEvent.getX() && right > motionEvent.getX());
						boolean condition_y = (top <= motionEvent.getY() && bottom > motionEvent.getY());
						if (condition_x && condition_y) {
							// onTouch copies this into touchedIndex, so later events of the same
							// gesture go to this button even after the finger leaves its bounds.
							touchChildIndex = cn;
							// The event is passed on without offsetting its coordinates, so the
							// button's touch listener sees layout coordinates, which angleAt
							// expects.
							imgButton.dispatchTouchEvent(motionEvent);
							return true;
						}
					}
				}
			}
			// A touch outside every item is not consumed, so the rest of that gesture is not
			// delivered here.
			return false;
		} else {
			CircleItemView buttonToFind = (CircleItemView) getChildAt(touchedIndex);
			for (int j = 0; j < buttonToFind.getChildCount(); ++j) {
				if (buttonToFind.getChildAt(j) instanceof ImageButton) {
					View imgButton = buttonToFind.getChildAt(j);
					imgButton.dispatchTouchEvent(motionEvent);
					return true;
				}
			}
			return true;
		}
	}

	public int getLastItemId() {
		return(lastItemId);
	}

	/**
	 * Gets the current angle of the first child.
	 * 
	 * @return the global angle
	 */
	public float getGlobalAngle() {
		return this.globalAngle;
	}

	public View getSelectedItem() {
		if (selectedPosition >= 0) {
			return getChildAt(selectedPosition);
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// get width and height of the layout
		viewHeight = getHeight();
		viewWidth = getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int width = (right - left);
		final int height = (bottom - top);
		// radius is the shorter side over radiusRatio, and itemSize is radius over spacingRatio. A
		// 700 × 1000 layout with the defaults gives 200 and 100.
		if (width > height) {
			radius = (int) ((height) / radiusRatio);
		} else {
			radius = (int) ((width) / radiusRatio);
		}
		itemSize = (int) (radius / spacingRatio);
		layoutChildren(1, width, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/*
		 * Measure all the views in the group to fit them properly inside the circle.
		 */
		maxChildWidth = 0;
		maxChildHeight = 0;

		// first pass, just measure all the children to find the maximum width and height
		int freeSpace = View.MeasureSpec.getSize(widthMeasureSpec);
		final int childWidthSpec = View.MeasureSpec.makeMeasureSpec(freeSpace, View.MeasureSpec.AT_MOST);
		final int childHeightSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.AT_MOST);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue; // Do not count if the child is not visible
			}
			child.measure(childWidthSpec, childHeightSpec);
			maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}

		// The second pass forces every child to the largest size. The group itself then takes that
		// size within the parent's spec.
		int maxWidth = View.MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY);
		int maxHeight = View.MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);

		// 2nd pass: measure all children to the maximum child size
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue; // Do not count if the child is not visible
			}
			child.measure(maxWidth, maxHeight);
		}

		// Compute the dimension of this view group using the measure specs
		setMeasuredDimension(View.resolveSize(maxChildWidth, widthMeasureSpec), View.resolveSize(maxChildHeight, heightMeasureSpec));
	}

	/**
	 * Sets the stored id of the item last picked in the circle.
	 * 
	 * @param itemId
	 */
	public void setLastItemId(int itemId) {
		lastItemId = itemId;
	}

	/**
	 * Rotates the circle so that the item at the given position lies at the
	 * reference angle.
	 * 
	 * @param position
	 *            The position of the item to rotate to.
	 */
	public void setGlobalAngle(int position) {
		int size = getChildCount();
		if (size == 0) {
			return;
		}
		float angle = 360 / size;
		// This puts the item at position on referenceAngle. With 8 children and a reference of 90,
		// position 2 gives 0, and child 2 then sits at 90. A negative result is wrapped per child
		// in layoutChildren, and nothing is laid out here.
		globalAngle = referenceAngle - position * angle;
		// Selection and touch state are reset, so getSelectedItem returns null until the next
		// layout picks a selection.
		selectedPosition = -1;
		touchedIndex = -1;
		touchChildIndex = -1;
		settledPosition = -1;
	}

	/**
	 * Sets the listener to be called when an item in this circle has been
	 * clicked.
	 * 
	 * @param listener
	 *            The OnItemClickListener to be used by this CircleLayout.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Sets the listener to be called when the selected item in this circle is laid out lowered.
	 * 
	 * @param listener
	 *            The OnItemDownListener to be used by this CircleLayout.
	 */
	public void setOnItemDownListener(OnItemDownListener listener) {
		itemDownListener = listener;
	}

	/**
	 * Sets the listener to be called when an item in this circle is
	 * selected.
	 * 
	 * @param listener
	 *            The OnItemSelectedListener to be used by this CircleLayout.
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	/**
	 * Sets the listener which will be called when a fling rotation has
	 * stopped on the selected item.
	 * 
	 * @param listener
	 *            The OnRotationFinishedListener to be used by this
	 *            CircleLayout.
	 */
	public void setOnRotationFinishedListener(OnRotationFinishedListener listener) {
		rotationFinishedListener = listener;
	}

	public class RotationTouchListener implements View.OnTouchListener{
		/**
		 * This on listener is used handle a rotation start by a touch event on a child.
		 */ 
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			try {
				if (isEnabled()) {
					view.performClick();
					final ImageButton imgButton = (ImageButton) view;
					CircleItemView item = null;
					try {
						item = (CircleItemView) imgButton.getTag();
					} catch (Exception iccex) {
					}
					// dispatchTouchEvent set touchChildIndex just before forwarding this event.
					touchedIndex = touchChildIndex;

					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						try {
							if (item != null && itemAnimation != null) {
								updateItemBorder(item, true);
								animating = true;
							}
						} catch (Exception ex) {
						}
						// Cleared on DOWN before the marking after this switch, so the starting
						// quadrant counts. onFling reads quadrantVisited[3] to tell a swipe that
						// passed through the lower left.
						for (int i = 0; i < quadrantVisited.length; i++) {
							quadrantVisited[i] = false;
						}
						// This stops a running fling at its next frame.
						running = false; // stop the fling rotation
						lastTouchAngle = angleAt(motionEvent.getX(), motionEvent.getY());
						break;

					case MotionEvent.ACTION_MOVE: // rotate the layout
						double touchAngle = angleAt(motionEvent.getX(), motionEvent.getY());
						// Children are placed with y growing by sin(angle) on a downward screen
						// axis, so their angles run clockwise on screen. angleAt measures
						// counterclockwise, so subtracting the new angle from the old keeps the
						// items under the finger.
						rotateBy((float) (lastTouchAngle - touchAngle));
						lastTouchAngle = touchAngle;
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (item != null) {
							try{
								// The released item is recorded while the snap targets the
								// selected item. FlingRunnable reports the rotation as finished
								// only when the two match.
								settledPosition = item.getPosition();
								updateItemBorder(item, false);
								animating = false;
								snapToChild((CircleItemView) getChildAt(selectedPosition), false);
							} catch (Exception ex) {
							}
						}
						// running is set back to true before the gesture detector below sees this
						// UP, so a fling it detects here is not stopped at once.
						running = true;
						touchedIndex = -1;
						touchChildIndex = -1;
						break;
					}

					// set current quadrant as visited
					quadrantVisited[quadrantOf(motionEvent.getX() - viewWidth / 2, viewHeight - motionEvent.getY() - viewHeight / 2)] = true;

					// check for fling gesture
					gestureDetector.onTouchEvent(motionEvent);
					return true;
				}
			} catch (Exception ex) {
			}
			return false;
		}
	}
}
