/*
 * Plain data holders for a settings document: SettingsData wraps one Settings object, which
 * carries flags, version details, event URLs, a BillingPoint array and a Crosspromotion block, and
 * Crosspromotion in turn holds arrays of Image, Button and Text entries. Fields are private and
 * reached only through get/set or is/set pairs whose names repeat the snake_case field names, so a
 * JSON mapper that binds by field name can fill the whole tree. No method validates or transforms
 * values. The only logic is the null-to-empty-array fallback in the Crosspromotion getters and the
 * toString summaries.
 */
package com.talrator.common;

import java.util.Arrays;

public class SettingsData {

	/**
	 * Stays null until setSettings is called; until then getSettings returns null and toString
	 * prints settings=null.
	 */
	private Settings settings;

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	  // JSON deserialized class
	public static class Settings {
		/**
		 * Primitive fields like this one start as false or 0, so a flag that is never set reads as
		 * false rather than null.
		 */
		private boolean new_version_available;
		private String new_version_url;
		private String new_version_image;
		private String new_version_size;
		private int update_interval;
		private boolean is_activated;
		private boolean evaluation_expired;
		/**
		 * Unlike the arrays inside Crosspromotion, this reference has no fallback:
		 * getCrosspromotion returns null when nothing was set.
		 */
		private Crosspromotion crosspromotion;
		private boolean init_channel_sdk;
		private boolean init_channel_ads;
		private boolean cmcc_passed;
		private boolean leaderboard_activated;
	    private String events_update_url;
	    private String events_error_url;
	    private String events_check_url;
	    private String events_buttonpress_url;
	    private String events_billingresult_url;
	    private boolean thirdpresence_video_ads_activated;
	    private boolean force_update;
	    /**
	     * May be null. getBilling_points hands back the stored array itself, so callers must check
	     * for null, and any element they change is changed here too.
	     */
	    private BillingPoint[] billing_points;

	    

		public BillingPoint[] getBilling_points() {
			return billing_points;
		}

		public void setBilling_points(BillingPoint[] billing_points) {
			this.billing_points = billing_points;
		}

		public boolean isNew_version_available() {
			return new_version_available;
		}

		public void setNew_version_available(boolean new_version_availble) {
			this.new_version_available = new_version_availble;
		}

		public String getNew_version_url() {
			return new_version_url;
		}

		public void setNew_version_url(String new_version_url) {
			this.new_version_url = new_version_url;
		}

		public String getNew_version_image() {
			return new_version_image;
		}

		public void setNew_version_image(String new_version_image) {
			this.new_version_image = new_version_image;
		}

		public String getNew_version_size() {
			return new_version_size;
		}

		public void setNew_version_size(String new_version_size) {
			this.new_version_size = new_version_size;
		}

		public int getUpdate_interval() {
			return update_interval;
		}

		public void setUpdate_interval(int update_interval) {
			this.update_interval = update_interval;
		}

		public boolean isIs_activated() {
			return is_activated;
		}

		public void setIs_activated(boolean is_activated) {
			this.is_activated = is_activated;
		}

		public boolean isEvaluation_expired() {
			return evaluation_expired;
		}

		public void setEvaluation_expired(boolean evaluation_expired) {
			this.evaluation_expired = evaluation_expired;
		}

		public Crosspromotion getCrosspromotion() {
			return crosspromotion;
		}

		public void setCrosspromotion(Crosspromotion crosspromotion) {
			this.crosspromotion = crosspromotion;
		}

		public boolean isInit_channel_sdk() {
			return init_channel_sdk;
		}

		public void setInit_channel_sdk(boolean init_channel_sdk) {
			this.init_channel_sdk = init_channel_sdk;
		}

		public boolean isInit_channel_ads() {
			return init_channel_ads;
		}

		public void setInit_channel_ads(boolean init_channel_ads) {
			this.init_channel_ads = init_channel_ads;
		}

		public boolean isCmcc_passed() {
			return cmcc_passed;
		}

		public void setCmcc_passed(boolean cmcc_passed) {
			this.cmcc_passed = cmcc_passed;
		}

		public boolean isLeaderboard_activated() {
			return leaderboard_activated;
		}

		public void setLeaderboard_activated(boolean leaderboard_activated) {
			this.leaderboard_activated = leaderboard_activated;
		}

		public String getEvents_update_url() {
      return events_update_url;
		}

		public void setEvents_update_url(String events_update_url) {
      this.events_update_url = events_update_url;
		}

		public String getEvents_error_url() {
      return events_error_url;
		}

		public void setEvents_error_url(String events_error_url) {
      this.events_error_url = events_error_url;
		}

		public String getEvents_check_url() {
      return events_check_url;
		}

		public void setEvents_check_url(String events_check_url) {
      this.events_check_url = events_check_url;
		}

		public String getEvents_buttonpress_url() {
      return events_buttonpress_url;
		}

		public void setEvents_buttonpress_url(String events_buttonpress_url) {
      this.events_buttonpress_url = events_buttonpress_url;
		}

		public String getEvents_billingresult_url() {
      return events_billingresult_url;
		}

		public void setEvents_billingresult_url(String events_billingresult_url) {
      this.events_billingresult_url = events_billingresult_url;
		}

		public boolean isThirdpresence_video_ads_activated() {
      return thirdpresence_video_ads_activated;
		}

		public void setThirdpresence_video_ads_activated(boolean video_ads_activated) {
      this.thirdpresence_video_ads_activated = video_ads_activated;
		}

    public boolean isForce_update() {
      return force_update;
    }

    public void setForce_update(boolean force_update) {
      this.force_update = force_update;
    }

		/**
		 * Summarises only the version fields, update_interval, is_activated, evaluation_expired
		 * and crosspromotion, which is printed through Crosspromotion.toString or as null. The
		 * channel, event URL, billing and update flags do not appear in the string.
		 */
		@Override
		public String toString() {
			return "Settings [new_version_available=" + new_version_available
					+ ", new_version_url=" + new_version_url
					+ ", new_version_image=" + new_version_image
					+ ", new_version_size=" + new_version_size
					+ ", update_interval=" + update_interval + ", is_activated="
					+ is_activated + ", evaluation_expired="
					+ evaluation_expired + ", crosspromotion="
					+ crosspromotion + "]";
		}

	}

	/**
	 * Pairs a billing point name with an enabled flag; enabled reads false unless it is set.
	 */
	public static class BillingPoint {

	  private String name;
	  private boolean enabled;

	  public String getName() {
	    return name;
	  }

	  public void setName(String name) {
	    this.name = name;
	  }

	  public boolean isEnabled() {
	    return enabled;
	  }

	  public void setEnabled(boolean enabled) {
	    this.enabled = enabled;
	  }

	  @Override
	  public String toString() {
	    return "Billing point [name=" + name + ", enabled=" + enabled +"]";
	  }


	}

	  // JSON deserialized class
	public static class Crosspromotion {
		private int type;
		/**
		 * The four array fields may hold null; their getters below turn that into an empty array.
		 */
		private Image[] images;
		private Button[] buttons;
		private Text[] texts;
		private int interval;
		private int id;
		private String[] package_names;
	
		public int getType() {
			return type;
		}
	
		public void setType(int type) {
			this.type = type;
		}
	
		/**
		 * Returns a new zero-length array when images was never set, so a caller can loop over
		 * getImages() without a null check; for example, an unset field gives length 0. When the
		 * field is set, the stored array itself is returned, not a copy.
		 */
		public Image[] getImages() {
			return images != null ? images : new Image[0];
		}
	
		public void setImages(Image[] images) {
			this.images = images;
		}
	
		/**
		 * Same rule as getImages: null becomes a fresh empty Button array.
		 */
		public Button[] getButtons() {
			return buttons != null ? buttons : new Button[0];
		}
	
		public void setButtons(Button[] buttons) {
			this.buttons = buttons;
		}
	
		/**
		 * Same null-to-empty rule, here for Text entries.
		 */
		public Text[] getTexts() {
			return texts != null ? texts : new Text[0];
		}
	
		public void setTexts(Text[] texts) {
			this.texts = texts;
		}
	
		public int getInterval() {
			return interval;
		}
	
		public void setInterval(int interval) {
			this.interval = interval;
		}
	
		public int getId() {
			return id;
		}
	
		public void setId(int id) {
			this.id = id;
		}
	
		/**
		 * Same null-to-empty rule; an unset list of package names yields an empty String array.
		 */
		public String[] getPackage_names() {
			return package_names != null ? package_names : new String[0];
		}
	
		public void setPackage_names(String[] package_names) {
			this.package_names = package_names;
		}
	
		/**
		 * Reads the images field directly rather than through getImages, so an unset field prints
		 * as images=null; otherwise Arrays.toString lists each Image through its own toString.
		 * Buttons, texts, interval, id and package names are not printed.
		 */
		@Override
		public String toString() {
			return "Crosspromotion [type=" + type + ", images="
					+ Arrays.toString(images) + "]";
		}
	
	}

	/**
	 * Holds a string and an int location; neither is checked, so text may be null.
	 */
	public static class Text {
		private int location;
		private String text;

		public int getLocation() {
			return location;
		}

		public void setLocation(int location) {
			this.location = location;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	public static class Button {
		private int location;
		private String text;
		private String url;
		/**
		 * Exposed through getIs_tracked, a get-prefixed accessor, rather than an is-prefixed one.
		 */
		private boolean is_tracked;
		private int type;

		public int getLocation() {
			return location;
		}

		public void setLocation(int location) {
			this.location = location;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public boolean getIs_tracked() {
			return is_tracked;
		}

		public void setIs_tracked(boolean is_tracked) {
			this.is_tracked = is_tracked;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		/**
		 * Prints location, text and type; url and is_tracked are left out.
		 */
		@Override
		public String toString() {
			return "Button [location=" + location + ", text=" + text + ", type="
					+ type + "]";
		}

	}

	public static class Image {
		private String id;
		private String url;
		/**
		 * Stored as a long and passed through unchanged; nothing here converts or compares it.
		 */
		private long update_date;
		private int location;
		private String in_app_image_name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public long getUpdate_date() {
			return update_date;
		}

		public void setUpdate_date(long update_date) {
			this.update_date = update_date;
		}

		public int getLocation() {
			return location;
		}

		public void setLocation(int location) {
			this.location = location;
		}

		public String getIn_app_image_name() {
			return in_app_image_name;
		}

		public void setIn_app_image_name(String in_app_image_name) {
			this.in_app_image_name = in_app_image_name;
		}

		/**
		 * in_app_image_name is not part of the printed summary.
		 */
		@Override
		public String toString() {
			return "Image [id=" + id + ", url=" + url + ", update_date="
					+ update_date + ", location=" + location + "]";
		}

	}

  /**
   * String concatenation calls Settings.toString, so the output nests the Settings summary, or
   * shows settings=null when no Settings is set.
   */
  public String toString(){
    return "SettingsData [settings=" + settings + "]";
  }

}
