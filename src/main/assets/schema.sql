-- Event database (EventbaseDB type SCHEDULE): the tables and columns the app reads.
-- Dates are UTC ISO-8601 text, e.g. 2026-07-03T15:00:00Z. A ref of 0 means none.

CREATE TABLE info (db_version INTEGER);

CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT);

CREATE TABLE navigation_section (serial INTEGER PRIMARY KEY, name TEXT, device TEXT, sort_order INTEGER);

CREATE TABLE navigation (serial INTEGER PRIMARY KEY, title TEXT, icon TEXT, classname TEXT, options TEXT,
  device TEXT, sort_order INTEGER, navigation_section_ref INTEGER, pinned INTEGER, link_url TEXT,
  access_restriction TEXT);

CREATE TABLE top_filter (serial INTEGER PRIMARY KEY, name TEXT, color TEXT, picture_url TEXT,
  picture_thumb_url TEXT, picture_url_android TEXT, picture_thumb_url_android TEXT, sort_order INTEGER);

CREATE TABLE event (serial INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, venue INTEGER, time_start TEXT,
  time_stop TEXT, ignore_time_stop INTEGER, time_display TEXT, display_style TEXT, details_display_type TEXT,
  picture_url TEXT, left_image_url TEXT, top_right_image_url TEXT, top_right_image_big_url TEXT,
  name_index TEXT, is_tba INTEGER, tickets_url TEXT, price TEXT, registration_requirement TEXT, hashtag TEXT,
  event_type INTEGER, group_event TEXT, related_events TEXT, top_filter_ref INTEGER);

CREATE TABLE event_category (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT, parent_ref INTEGER,
  left_image_url TEXT, top_right_image_url TEXT, background_color TEXT, is_tba INTEGER);

CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER, group_name TEXT);

CREATE TABLE venue (serial INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, picture_url TEXT, pin_picture_url TEXT,
  left_image_url TEXT, details_display_type TEXT, gps_lat REAL, gps_long REAL, original_serial INTEGER,
  venue_category_ref TEXT, is_floorplan INTEGER, venue_main_ref INTEGER, max_zoom INTEGER, min_zoom INTEGER);

CREATE TABLE geo_mapping (geo_id TEXT, legacy_id INTEGER);

-- Index items (speakers, performers).
CREATE TABLE event_type (serial INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, picture_url TEXT,
  details_display_type TEXT, venue_ref INTEGER);

CREATE TABLE attendee (serial INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, picture_url TEXT);

CREATE TABLE tag (serial INTEGER PRIMARY KEY, name TEXT);

CREATE TABLE details_display (type TEXT, data_extension_key TEXT, options TEXT);

CREATE TABLE data_extensions (table_name TEXT, serial_ref INTEGER, key TEXT, title TEXT, value TEXT, link TEXT);

CREATE TABLE advertising_banners (serial INTEGER PRIMARY KEY, ad_type TEXT, text TEXT, url_link TEXT,
  picture_url TEXT, picture_url_landscape TEXT, picture_url_tablet TEXT, picture_url_tablet_landscape TEXT,
  sort_order INTEGER);

CREATE TABLE advertising_links (serial_ref INTEGER, page TEXT);

CREATE TABLE action_link_section (serial INTEGER PRIMARY KEY, title TEXT, sort_order INTEGER);

CREATE TABLE action_link (serial INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, picture_url TEXT, link_url TEXT,
  section_ref INTEGER, parent_ref INTEGER, navigation_page_ref INTEGER, sort_order INTEGER);
