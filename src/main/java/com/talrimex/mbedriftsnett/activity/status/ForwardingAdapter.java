/*
 * Drives a RecyclerView list with four fixed rows, followed by call-forwarding rows. The fixed
 * rows are an end-date header, an end-time switch, an end date/time picker row and a forwarding
 * header. At first only one forwarding row is shown (the selected element, or else the first
 * supplied one), and tapping it swaps in the full list. Picked dates and times are checked against
 * the current time and stored in two calendars shared by all view holders. They are then reported
 * to the listener. The switch row flips the shared flags and triggers a rebind, so the picker row
 * is shown or hidden from those flags.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.status.absence.AbsenceEndTimeRules;
import com.talrimex.mbedriftsnett.activity.status.forwarding.ForwardingModesManager;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.utils.DateUtil;
import com.talrimex.mbedriftsnett.utils.DialogFactory;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Row layout is fixed by position: 0 to 3 are the static rows, and every position from 4 on
 * indexes into forwardingElements.
 */
class ForwardingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View-type ids returned by getItemViewType and matched in onCreateViewHolder; each maps to
	 * one holder class.
	 */
	private static final int TYPE_END_DATE_HEADER = 1;
	private static final int TYPE_ABSENCE_END_TIME = 2;
	private static final int TYPE_ABSENCE_END_TIME_SWITCH = 3;
	private static final int TYPE_FORWARDING_HEADER = 4;
	private static final int TYPE_FORWARDING_ELEMENTS = 5;

	private final Context context;
	private final AbsenceReason absenceReason;
	private final OnForwardingItemChangedListener forwardingListener;
	/**
	 * Both dialogs are rebuilt from the shared calendars on every date/time row click, and their
	 * set listeners update them, so they exist before updateEndDate or updateEndTime run.
	 */
	private DatePickerDialog endDateDialog;
	private TimePickerDialog endTimeDialog;
	/**
	 * Rows actually displayed: a new list of at most one element until expanded, then every
	 * element of allForwardingElements.
	 */
	private List<ForwardingElement> forwardingElements;
	/**
	 * Keeps the caller's full list; because forwardingElements is a separate list, clearing it on
	 * expand leaves this one intact.
	 */
	private List<ForwardingElement> allForwardingElements;
	private ForwardingElement selectedForwardingElement;
	private final SelfStatus currentSelfStatus;

	private ForwardingModesManager forwardingModesManager;

	/**
	 * Number of static rows; forwarding list index = adapter position - 4, e.g. position 6 reads
	 * element 2.
	 */
	private int STATIC_ELEMENTS_SIZE = 4;
	/**
	 * Highest position already animated; starting at -1 lets the first expanded row animate, and
	 * it is never reset.
	 */
	private int lastForwardingItemPosition = -1;

	/**
	 * Holds the chosen end date; only year, month and day are ever set, so its time of day stays
	 * as when the adapter was built.
	 */
	private final Calendar endDateCalendar = Calendar.getInstance();
	/**
	 * Holds the chosen end time; populateContent sets it to a full date, while later picks change
	 * only hour and minute.
	 */
	private final Calendar endTimeCalendar = Calendar.getInstance();

	/**
	 * True when the picker row should be visible; the switch overwrites it in onCheckedChanged.
	 */
	private boolean shouldShowDateOptions = false;
	/**
	 * Only reasons with unlimited duration show the switch row.
	 */
	private boolean shouldShowSwitchOption = false;
	private boolean isExpanded = false;
	/**
	 * Current switch value; it is reapplied on every bind so recycled switch views keep it.
	 */
	private boolean initialSwitchState = false;
	/**
	 * Once the user sets a date or time, rebinding stops reloading the end time from the status or
	 * the defaults and shows the shared calendars instead.
	 */
	private boolean isEndTimeChosen = false;

	public ForwardingAdapter(Context context, AbsenceReason absenceReason, List<ForwardingElement> forwardingElements, ForwardingElement selectedForwardingElement, SelfStatus currentSelfStatus, ForwardingModesManager forwardingModesManager, OnForwardingItemChangedListener forwardingListener) {
		this.context = context;
		this.absenceReason = absenceReason;
		this.selectedForwardingElement = selectedForwardingElement;
		this.currentSelfStatus = currentSelfStatus;
		this.forwardingModesManager = forwardingModesManager;
		// Must run after selectedForwardingElement is assigned, since getInitialForwardingElement
		// reads it.
		this.forwardingElements = getInitialForwardingElement(forwardingElements);
		this.allForwardingElements = forwardingElements;
		this.forwardingListener = forwardingListener;
		// Limited-duration reasons show the date/time row at once; unlimited ones hide it behind
		// the switch.
		shouldShowDateOptions = absenceReason.unlimitedDuration ? false : true;
		shouldShowSwitchOption = absenceReason.unlimitedDuration ? true : false;
		// Notifies the listener during construction, so forwardingListener has to be assigned
		// before this call.
		setInitialSwitchState();
	}

	private void setInitialSwitchState() {
		if (currentSelfStatus.getAbsenceReason() != null) {
			// The switch starts on only if the current status has the same reason id and an
			// absent-until time; with no current reason it stays false.
			initialSwitchState = currentSelfStatus.getAbsenceReason().id == absenceReason.id && currentSelfStatus.getAbsentUntil() != null;
		}
		forwardingListener.onSwitchStateChanged(initialSwitchState);
	}

	/**
	 * Returns a fresh list: the selected element, else the first supplied element, else empty
	 * (then getItemCount is 4 and no forwarding row shows).
	 */
	private List<ForwardingElement> getInitialForwardingElement(List<ForwardingElement> forwardingElements) {
		List<ForwardingElement> forwardingElement = new ArrayList<>();
		if (selectedForwardingElement != null) {
			forwardingElement.add(selectedForwardingElement);
			return forwardingElement;
		} else if (forwardingElements != null && !forwardingElements.isEmpty()) {
			forwardingElement.add(forwardingElements.get(0));
			return forwardingElement;
		}
		return forwardingElement;
	}

	/**
	 * The list is cleared and reported as changed before the full list is added, then the inserted
	 * range is announced; with 3 elements, positions 4 to 6 are inserted and the count becomes 7.
	 */
	private void expandForwardElements() {
		forwardingElements.clear();
		notifyDataSetChanged();
		forwardingElements.addAll(allForwardingElements);
		notifyItemRangeInserted(STATIC_ELEMENTS_SIZE, forwardingElements.size());
	}

	/**
	 * Rebinds every row so each forwarding row refreshes its selected icon.
	 */
	private void setSelectedForwardingElement(ForwardingElement element) {
		selectedForwardingElement = element;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

		if (viewType == TYPE_END_DATE_HEADER) {
			View endDateHeaderView = layoutInflater.inflate(R.layout.specify_status_header, parent, false);
			return new EndTimeHeader(endDateHeaderView);
		} else if (viewType == TYPE_ABSENCE_END_TIME_SWITCH) {
			View endTimeSwitchView = layoutInflater.inflate(R.layout.specify_status_switch_item, parent, false);
			return new EndTimeSwitchViewHolder(endTimeSwitchView);
		} else if (viewType == TYPE_ABSENCE_END_TIME) {
			View endDateView = layoutInflater.inflate(R.layout.specify_status_date_item, parent, false);
			return new EndTimeViewHolder(endDateView);
		} else if (viewType == TYPE_FORWARDING_HEADER) {
			View forwardingHeaderView = layoutInflater.inflate(R.layout.specify_status_header, parent, false);
			return new CallForwardingHeader(forwardingHeaderView);
		} else if (viewType == TYPE_FORWARDING_ELEMENTS) {
			View forwardingOtherView = layoutInflater.inflate(R.layout.status_item, parent, false);
			return new ForwardingElementsViewHolder(forwardingOtherView);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Dispatches on holder class rather than position; each holder pulls what it needs from
		// the adapter's shared fields.
		if (holder instanceof EndTimeHeader) {
			EndTimeHeader endTimeHeader = (EndTimeHeader) holder;
			endTimeHeader.configureContent();
		} else if (holder instanceof EndTimeSwitchViewHolder) {
			EndTimeSwitchViewHolder endTimeSwitchViewHolder = (EndTimeSwitchViewHolder) holder;
			endTimeSwitchViewHolder.configureContent(shouldShowSwitchOption);
		} else if (holder instanceof EndTimeViewHolder) {
			EndTimeViewHolder endTimeViewHolder = (EndTimeViewHolder) holder;
			endTimeViewHolder.bindDateTimeElement(absenceReason, shouldShowDateOptions);
		} else if (holder instanceof CallForwardingHeader) {
			CallForwardingHeader callForwardingHeader = (CallForwardingHeader) holder;
			callForwardingHeader.configureContent();
		} else if (holder instanceof ForwardingElementsViewHolder) {
			ForwardingElementsViewHolder forwardingElementsViewHolder = (ForwardingElementsViewHolder) holder;
			//Forwarding item collapsed
			if (position == 4) {
				if (!isExpanded) {
					forwardingElementsViewHolder.setExpandClickListener();
					forwardingElementsViewHolder.setDropDownIcon();
				}
			} else {// Forwarding item expanded
				// Rows past position 4 exist only after expanding and slide in once each.
				setAnimation(forwardingElementsViewHolder.forwardingElementsContainer, position);
			}
			// Maps the adapter position to the displayed list, e.g. position 4 binds element 0.
			forwardingElementsViewHolder.bindForwardingElement(forwardingElements.get(getForwardingPosition(position)));
		}
	}

	/**
	 * Animates only positions beyond the last animated one, so scrolling back up or rebinding does
	 * not replay the animation.
	 */
	private void setAnimation(View viewToAnimate, int position) {
		// If the bound view wasn't previously displayed on screen, it's animated
		if (position > lastForwardingItemPosition) {
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.expand_forwarding_items_anim);
			viewToAnimate.startAnimation(animation);
			lastForwardingItemPosition = position;
		}
	}

	private int getForwardingPosition(int itemPosition) {
		return itemPosition - STATIC_ELEMENTS_SIZE;
	}

	@Override
	public int getItemCount() {
		// Collapsed with one element this is 5; expanded it is 4 plus the full list size.
		return STATIC_ELEMENTS_SIZE + forwardingElements.size();
	}

	@Override
	public int getItemViewType(int position) {
		switch (position) {
		case 0:
			return TYPE_END_DATE_HEADER;
		case 1:
			return TYPE_ABSENCE_END_TIME_SWITCH;
		case 2:
			return TYPE_ABSENCE_END_TIME;
		case 3:
			return TYPE_FORWARDING_HEADER;
		default:
			return TYPE_FORWARDING_ELEMENTS;
		}
	}

	private class EndTimeHeader extends RecyclerView.ViewHolder {
		private TelenorFontTextView headerTextView;

		EndTimeHeader(View itemView) {
			super(itemView);
			bindViews(itemView);
		}

		private void bindViews(View itemView) {
			headerTextView = (TelenorFontTextView) itemView.findViewById(R.id.specify_status_header_text);
		}

		private void configureContent() {
			setHeaderText(context.getString(R.string.specify_status_end_date_header_text));
			setPadding();
		}

		private void setHeaderText(String text) {
			headerTextView.setText(text);
		}

		private void setPadding() {
			// Adds 8dp on all four sides; the forwarding header uses a bottom padding of 0.
			int paddingHorizontal = dpToPx(8);
			int paddingTop = dpToPx(8);
			int paddingBottom = dpToPx(8);
			headerTextView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
		}

		private int dpToPx(int dp) {
			// The cast truncates, e.g. 8dp at density 1.5 gives 12px.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		}
	}

	private class EndTimeSwitchViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
		private RelativeLayout endTimeContainer;
		private SwitchCompat endTimeSwitch;
		private TelenorFontTextView endTimeTextView;

		EndTimeSwitchViewHolder(View itemView) {
			super(itemView);
			bindViews(itemView);
		}

		private void bindViews(View itemView) {
			endTimeContainer = (RelativeLayout) itemView.findViewById(R.id.specify_status_end_time_container);
			endTimeSwitch = (SwitchCompat) itemView.findViewById(R.id.specify_status_switch);
			endTimeTextView = (TelenorFontTextView) itemView.findViewById(R.id.specify_status_has_end_time);
		}

		/**
		 * The listener is attached before setChecked, so setChecked reports through
		 * onCheckedChanged when the checked state actually changes.
		 */
		private void configureContent(boolean shouldShow) {
			populateContent();
			setVisibility(shouldShow);
			endTimeSwitch.setOnCheckedChangeListener(this);
			endTimeSwitch.setChecked(initialSwitchState);
		}

		/**
		 * Hides the row by setting its height to 0 rather than changing visibility, so the row
		 * keeps its position in the list.
		 */
		private void setVisibility(boolean shouldShow) {
			ViewGroup.LayoutParams params = endTimeContainer.getLayoutParams();

			if (shouldShow) {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				params.height = 0;
			}
			endTimeContainer.setLayoutParams(params);
		}

		private void populateContent() {
			endTimeTextView.setText(context.getString(R.string.change_status_end_time_toggle_row_label));
		}

		/**
		 * Updates both flags and informs the listener, then posts notifyDataSetChanged to the
		 * thread's Handler. This may fire from setChecked during a bind, and RecyclerView rejects
		 * data changes while it is laying out.
		 */
		@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			shouldShowDateOptions = isChecked;
			initialSwitchState = isChecked;
			forwardingListener.onSwitchStateChanged(isChecked);
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

	private class EndTimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private RelativeLayout dateTimeContainer;
		private LinearLayout endDateContainer;
		private LinearLayout endDTimeContainer;
		private TelenorFontTextView endDateTextView;
		private TelenorFontTextView endTimeTextView;

		EndTimeViewHolder(View itemView) {
			super(itemView);
			bindViews(itemView);
		}

		private void bindViews(View itemView) {
			dateTimeContainer = (RelativeLayout) itemView.findViewById(R.id.specify_staut_date_time_container);
			endDateContainer = (LinearLayout) itemView.findViewById(R.id.specify_status_end_date_container);
			endDTimeContainer = (LinearLayout) itemView.findViewById(R.id.specify_status_end_time_container);
			endDateTextView = (TelenorFontTextView) itemView.findViewById(R.id.specify_status_end_date);
			endTimeTextView = (TelenorFontTextView) itemView.findViewById(R.id.specify_status_end_time);
		}

		void bindDateTimeElement(AbsenceReason absenceReason, boolean shouldShow) {
			// Chooses the end time to show: null after a user pick, then the current status's
			// absent-until if the reason ids match, otherwise the default from
			// AbsenceEndTimeRules.
			Date endTime = isEndTimeChosen ? null : currentSelfStatus.getAbsenceReason() != null && currentSelfStatus.getAbsenceReason().id == absenceReason.id && currentSelfStatus.getAbsentUntil() != null
					? currentSelfStatus.getAbsentUntil() : AbsenceEndTimeRules.getEndTimeForAbsence(absenceReason).getTime();
			populateContent(endTime);
			updateVisibility(shouldShow);
			setOnClickListener();
		}

		private void updateVisibility(boolean shouldShow) {
			if (shouldShow) {
				dateTimeContainer.setVisibility(View.VISIBLE);
				endDateContainer.setVisibility(View.VISIBLE);
				endDTimeContainer.setVisibility(View.VISIBLE);
				endDateTextView.setVisibility(View.VISIBLE);
				endTimeTextView.setVisibility(View.VISIBLE);
			} else {
				dateTimeContainer.setVisibility(View.GONE);
				endDateContainer.setVisibility(View.GONE);
				endDTimeContainer.setVisibility(View.GONE);
				endDateTextView.setVisibility(View.GONE);
				endTimeTextView.setVisibility(View.GONE);
			}
		}

		/**
		 * With a time, writes it to both text views and the shared calendars. It reports the time
		 * to the listener only while date options are visible. With null, the views show the
		 * calendars as the user last set them.
		 */
		private void populateContent(Date endTime) {
			if (endTime != null) {
				setInitialEndDate(endTime);
				setInitialEndTime(endTime);
				endTimeCalendar.setTime(endTime);
				// Copies only the date fields of endTime into endDateCalendar; its time of day is
				// left unchanged.
				setEndDate(endTimeCalendar.get(Calendar.YEAR), endTimeCalendar.get(Calendar.MONTH), endTimeCalendar.get(Calendar.DAY_OF_MONTH));
				if (shouldShowDateOptions) {
					forwardingListener.onEndDateSet(dateToCalendar(endTime));
					forwardingListener.onEndTimeSet(dateToCalendar(endTime));
				}
			} else {
				updateEndDateView();
				updateEndTimeView();
			}
		}

		private void setInitialEndDate(Date endTime) {
			endDateTextView.setText(DateUtil.formatDate(endTime));
		}

		private Calendar dateToCalendar(Date date) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return calendar;
		}

		private void setInitialEndTime(Date endTime) {
			endTimeTextView.setText(DateUtil.formatHourAndMinutes(endTime));
		}

		private void setOnClickListener() {
			endDateContainer.setOnClickListener(this);
			endDTimeContainer.setOnClickListener(this);
		}

		/**
		 * Seeds the dialogs from the current calendars; the date picker's minimum is one second
		 * before now, so earlier days cannot be chosen.
		 */
		void createDateTimeDialogs(Calendar forwardingEndDate, Calendar forwardingEndTime) {
			endDateDialog = createDatePickerDialog(forwardingEndDate);
			endTimeDialog = createTimePickerDialog(forwardingEndTime);
			endDateDialog.getDatePicker().setMinDate(now().getTime());

		}

		private DatePickerDialog createDatePickerDialog(Calendar forwardingEndDate) {
			int year = forwardingEndDate.get(Calendar.YEAR);
			int month = forwardingEndDate.get(Calendar.MONTH);
			int day = forwardingEndDate.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(context, createDateSetListener(), year, month, day);
		}

		private DatePickerDialog.OnDateSetListener createDateSetListener() {
			return new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					// Calendar.getInstance carries the current time of day, so choosing today
					// yields a moment just after now() and passes validation.
					Calendar forwardingEnd = Calendar.getInstance();
					forwardingEnd.set(year, month, dayOfMonth);
					if (ensureValidEndDate(forwardingEnd)) {
						updateEndDate(forwardingEnd);
						updateEndDateView();
						isEndTimeChosen = true;
						forwardingListener.onEndDateSet(forwardingEnd);
					}
				}
			};
		}

		/**
		 * Shows an error toast and returns false for a moment earlier than now(); nothing is
		 * stored in that case.
		 */
		private boolean ensureValidEndDate(Calendar forwardingEnd) {
			if (isBeforeNow(forwardingEnd)) {
				Toast.makeText(context, R.string.specify_status_end_date_error, Toast.LENGTH_LONG).show();
				return false;

			}
			return true;
		}

		/**
		 * Rejects only when both the picked time today and the stored end date lie in the past.
		 * For example, with the end date tomorrow and a pick of 08:00 at 10:00, the pick is
		 * accepted.
		 */
		private boolean ensureValidEndTime(Calendar forwardingEnd) {
			if (isBeforeNow(forwardingEnd) && isBeforeNow(endDateCalendar)) {
				Toast.makeText(context, R.string.specify_status_end_date_error, Toast.LENGTH_LONG).show();
				return false;

			}
			return true;
		}

		private boolean isBeforeNow(Calendar forwardingEnd) {
			return forwardingEnd.getTime().before(now());
		}

		private Date now() {
			// Subtracting one second keeps a moment built just before this call from counting as
			// past.
			return new Date(System.currentTimeMillis() - 1000);
		}

		/**
		 * Keeps the open dialog and endDateCalendar on the same date.
		 */
		private void updateEndDate(Calendar forwardingEnd) {
			int year = forwardingEnd.get(Calendar.YEAR);
			int month = forwardingEnd.get(Calendar.MONTH);
			int day = forwardingEnd.get(Calendar.DAY_OF_MONTH);
			endDateDialog.updateDate(year, month, day);
			setEndDate(year, month, day);
		}

		private void setEndDate(int year, int month, int day) {
			endDateCalendar.set(year, month, day);
		}

		private void updateEndDateView() {
			endDateTextView.setText(DateUtil.formatDate(endDateCalendar.getTime()));
		}

		private TimePickerDialog createTimePickerDialog(Calendar forwardingEndTime) {
			int hour = forwardingEndTime.get(Calendar.HOUR_OF_DAY);
			int minute = forwardingEndTime.get(Calendar.MINUTE);

			return new TimePickerDialog(context, createTimeSetListener(), hour, minute, true);
		}

		private TimePickerDialog.OnTimeSetListener createTimeSetListener() {
			return new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timePicker, int hour, int minute) {
					// Only hour and minute are set, so the date is today and seconds come from the
					// current clock.
					Calendar forwardingEnd = Calendar.getInstance();

					forwardingEnd.set(Calendar.HOUR_OF_DAY, hour);
					forwardingEnd.set(Calendar.MINUTE, minute);
					if (ensureValidEndTime(forwardingEnd)) {
						updateEndTime(forwardingEnd);
						updateEndTimeView();
						isEndTimeChosen = true;
						forwardingListener.onEndTimeSet(forwardingEnd);
					}
				}
			};
		}

		/**
		 * Keeps the time dialog and endTimeCalendar in step.
		 */
		private void updateEndTime(Calendar endTime) {
			int hour = endTime.get(Calendar.HOUR_OF_DAY);
			int minute = endTime.get(Calendar.MINUTE);

			endTimeDialog.updateTime(hour, minute);
			setEndTime(hour, minute);
		}

		private void setEndTime(int hour, int minute) {
			updateCalendarTime(endTimeCalendar, hour, minute);
		}

		/**
		 * Leaves the calendar's date fields untouched.
		 */
		private void updateCalendarTime(Calendar calendar, int hour, int minute) {
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
		}

		private void updateEndTimeView() {
			endTimeTextView.setText(DateUtil.formatHourAndMinutes(endTimeCalendar.getTime()));
		}

		@Override
		public void onClick(View v) {
			createDateTimeDialogs(endDateCalendar, endTimeCalendar);
			switch (v.getId()) {
			case R.id.specify_status_end_date_container:
				endDateDialog.show();
				break;
			case R.id.specify_status_end_time_container:
				endTimeDialog.show();
				break;
			}
		}
	}

	private class CallForwardingHeader extends RecyclerView.ViewHolder {
		private TelenorFontTextView headerTextView;

		CallForwardingHeader(View itemView) {
			super(itemView);
			bindView(itemView);
		}

		private void bindView(View itemView) {
			headerTextView = (TelenorFontTextView) itemView.findViewById(R.id.specify_status_header_text);
		}

		private void setHeaderText(String text) {
			headerTextView.setText(text);
		}

		private void configureContent() {
			setHeaderText(context.getString(R.string.specify_status_forwarding_header_text));
			setPadding();
		}

		private void setPadding() {
			int paddingHorizontal = dpToPx(8);
			int paddingTop = dpToPx(8);
			headerTextView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);
		}

		private int dpToPx(int dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		}
	}

	/**
	 * In collapsed mode the single row only expands the list; once expanded, each row selects its
	 * element on tap.
	 */
	private class ForwardingElementsViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout forwardingElementsContainer;
		private TextView forwardingName;
		private TextView forwardingNumber;
		private ImageView selectedForwardingElementIcon;
		private ImageView dropDownForwardingIcon;
		private AlertDialog.Builder dialogBuilder;
		private AlertDialog dialog;
		private EditText input;
		/**
		 * Last text typed in the number dialog, read when its button is pressed.
		 */
		private String tempUserDefinedNumber = "";

		ForwardingElementsViewHolder(View itemView) {
			super(itemView);
			bindViews(itemView);
		}

		private void bindViews(View itemView) {
			forwardingElementsContainer = (RelativeLayout) itemView.findViewById(R.id.status_item_container);
			forwardingName = (TextView) itemView.findViewById(R.id.status_item_text);
			forwardingNumber = (TextView) itemView.findViewById(R.id.status_item_text_end_time);
			selectedForwardingElementIcon = (ImageView) itemView.findViewById(R.id.status_list_item_icon);
			dropDownForwardingIcon = (ImageView) itemView.findViewById(R.id.status_list_item_icon_dropdown);
		}

		/**
		 * The selected icon and the selection listener apply only when expanded; the collapsed
		 * row's listener is set in onBindViewHolder.
		 */
		private void bindForwardingElement(ForwardingElement element) {
			populateContent(element);
			if (isExpanded) {
				setSelectedIndicator(element);
				setOnClickListener(element);
			}
		}

		private void populateContent(ForwardingElement element) {
			setTitle(element);
			// A null number is passed on as an empty string.
			setForwardingNumber(element, element.number != null ? element.number : "");
		}

		private void setTitle(ForwardingElement element) {
			forwardingName.setText(element.toString());
		}

		private void setForwardingNumber(ForwardingElement element, String number) {
			// Only user-defined forwarding shows a number line, with its text supplied by the
			// modes manager.
			if (element != null && element.mode.equals(ForwardingMode.USER_DEFINED)) {
				forwardingNumber.setVisibility(View.VISIBLE);
				forwardingNumber.setText(forwardingModesManager.getForwardingNumber(element.mode, number));
			} else {
				forwardingNumber.setVisibility(View.GONE);
			}
		}

		private void setSelectedIndicator(ForwardingElement element) {
			if (isSelectedForwardingElement(element)) {
				selectedForwardingElementIcon.setVisibility(View.VISIBLE);
			} else {
				selectedForwardingElementIcon.setVisibility(View.GONE);
			}
		}

		private void setOnClickListener(final ForwardingElement forwardingElement) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleForwardingElementClick(forwardingElement);
				}
			});
		}

		private void handleForwardingElementClick(ForwardingElement element) {
			// User-defined mode needs a number first, so selection waits for the dialog; other
			// modes notify the listener and select at once.
			if (element.mode == ForwardingMode.USER_DEFINED) {
				showInputDialog(element);
			} else {
				forwardingListener.onForwardingItemClicked(element);
				setSelectedForwardingElement(element);
			}
		}

		private void showInputDialog(final ForwardingElement forwardingElement) {
			// When the dialog's listener runs, a number that fails validation shows a toast and
			// leaves the selection as it was. A valid one is stored on the element, which is the
			// same object held in allForwardingElements. The row is then updated, selected and
			// reported.
			dialogBuilder = DialogFactory.showProvideNumberDialog(context, createEditText(forwardingElement), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					tempUserDefinedNumber = input.getText().toString();
					if (!forwardingModesManager.validateForwarding(forwardingElement, tempUserDefinedNumber)) {
						Toast.makeText(context, context.getString(R.string.settings_forwarding_number_error), Toast.LENGTH_SHORT).show();
					} else {
						forwardingElement.number = tempUserDefinedNumber;
						setForwardingNumber(forwardingElement, tempUserDefinedNumber);
						setSelectedForwardingElement(forwardingElement);
						forwardingListener.onForwardingItemClicked(forwardingElement);
					}
				}
			});
			dialog = dialogBuilder.create();
			dialog.show();
		}

		/**
		 * Stores the field on the holder so the dialog listener can read it; prefilled with the
		 * element's existing number.
		 */
		private EditText createEditText(ForwardingElement forwardingElement) {
			input = new EditText(context);
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			input.setHint(context.getString(R.string.forwardingmode_provide_number));

			if (forwardingElement.number != null) {
				input.setText(forwardingElement.number);
			}
			return input;
		}

		private boolean isSelectedForwardingElement(ForwardingElement element) {
			// Uses ForwardingElement.equals, so an equal but distinct instance also counts as
			// selected.
			return selectedForwardingElement != null && selectedForwardingElement.equals(element);
		}

		/**
		 * The rows are rebound on the next layout pass, after isExpanded is set here, so the
		 * rebound rows show selection icons. The listener is then cleared, so a later tap does not
		 * expand the list again.
		 */
		void setExpandClickListener() {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expandForwardElements();
					isExpanded = true;
					removeDropDownIcon();
					removeExpandClickListener(v);
				}
			});
		}

		void removeExpandClickListener(View v) {
			v.setOnClickListener(null);
		}

		/**
		 * Collapsed state shows the dropdown arrow and hides the selected icon on the same row.
		 */
		void setDropDownIcon() {
			dropDownForwardingIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
			dropDownForwardingIcon.setVisibility(View.VISIBLE);
			selectedForwardingElementIcon.setVisibility(View.GONE);
		}

		private void removeDropDownIcon() {
			dropDownForwardingIcon.setVisibility(View.GONE);
		}
	}
}
