-- Sample rows for the event database that the server stand-in serves (applied after src/main/assets/schema.sql).

INSERT INTO info VALUES (1);

INSERT INTO settings VALUES
 ('INFO_event_name', 'Summer Fair 2026'),
 ('SEMANTICS_game_reward_general_share_msg', 'I unlocked {:label:} at {:INFO_event_name:}!'),
 ('SEMANTICS_venue_name_fallback', 'Venue to be announced'),
 ('SEMANTICS_search_event_header_M', 'Events'),
 ('SEMANTICS_search_index_header_M', 'Speakers'),
 ('CONFIG_fav_tabs', '[{"tab_name":"My Schedule","type":"e","sql_table":"event","max_degree":2}]'),
 ('CONFIG_favorite_degree_max', '2'),
 ('CONFIG_details_enable_blurred_bg', '1'),
 ('info_banner_ad_duration_secs', '5');

INSERT INTO navigation_section VALUES
 (1, 'Fair', 'android', 1),
 (2, 'Connect', 'android', 2);

INSERT INTO navigation (serial, title, icon, classname, options, device, sort_order, navigation_section_ref, pinned, link_url) VALUES
 (1, 'Schedule', 'schedule', 'Events_ListToday_Activity', '', 'android', 1, 1, 1, NULL),
 (2, 'Home', 'home', 'ActionLinks', '{"default_selection":"1","navigation_page_ref":"0","parent_ref":"0"}', 'all', 2, 1, 1, NULL),
 (3, 'Partners', 'partners', 'ActionLinks', '{"navigation_page_ref":"3","parent_ref":"0","hide_cell_image":"1"}', 'all', 3, 1, 0, NULL),
 (4, 'Speakers', 'speakers', 'IndexList', '', 'all', 4, 1, 0, NULL),
 (5, 'Event Categories', 'categories', 'EventCategoryList', '', 'all', 5, 1, 0, NULL),
 (6, 'Speaker Topics', 'topics', 'IndexCategoryList', '', 'all', 6, 1, 0, NULL),
 (7, 'Venues', 'venues', 'VenueCategoryList', '', 'all', 7, 1, 0, NULL),
 (8, 'Site Map', 'map', '', '', 'all', 8, 1, 0, 'http://127.0.0.1:8089/images/site_map_800x600.png'),
 (9, 'Discover', 'discover', 'Discover', '', 'all', 9, 1, 0, NULL),
 (10, 'Photos', 'photos', 'InstagramGallery_Activity', '', 'all', 10, 1, 0, NULL),
 (11, 'Game', 'game', 'Game_Activity', '', 'android', 1, 2, 0, NULL),
 (12, 'Messages', 'messages', 'DirectMessageInbox', '', 'all', 2, 2, 0, NULL),
 (13, 'My Profile', 'profile', 'MyProfile', '', 'all', 3, 2, 0, NULL),
 (14, 'Matches', 'matches', 'Matches', '', 'all', 4, 2, 0, NULL),
 (15, 'Feedback', 'feedback', 'FeedbackList_Activity', '', 'all', 5, 2, 0, NULL),
 (16, 'Wallet', 'wallet', 'Wallet', '', 'ios', 6, 2, 0, NULL);

INSERT INTO top_filter VALUES
 (1, 'Rodeo', '#B03A2E', 'http://127.0.0.1:8089/images/filter_rodeo_200x200.png', 'http://127.0.0.1:8089/images/filter_rodeo.png', '', '', 1),
 (2, 'Music', '#2874A6', 'http://127.0.0.1:8089/images/filter_music_200x200.png', 'http://127.0.0.1:8089/images/filter_music.png', '', '', 2);

INSERT INTO venue (serial, name, subtitle, picture_url, pin_picture_url, gps_lat, gps_long, is_floorplan, venue_main_ref) VALUES
 (1, 'Grandstand', 'North gate', 'http://127.0.0.1:8089/images/venue_grandstand_400x300.png', 'http://127.0.0.1:8089/images/pin.png', 51.0375, -114.0519, 0, 0),
 (2, 'Riverside Stage', 'By the footbridge', 'http://127.0.0.1:8089/images/venue_riverside_400x300.png', 'http://127.0.0.1:8089/images/pin.png', 51.0398, -114.0542, 0, 0),
 (3, 'Agriculture Hall', 'Barns and show ring', 'http://127.0.0.1:8089/images/venue_agriculture_400x300.png', 'http://127.0.0.1:8089/images/pin.png', 51.0361, -114.0497, 0, 0);

INSERT INTO event_type (serial, name, subtitle, picture_url, venue_ref) VALUES
 (1, 'Alex Rivera', 'Rodeo announcer', 'http://127.0.0.1:8089/images/speaker_alex_300x300.png', 1),
 (2, 'Sam Lee', 'Singer and songwriter', 'http://127.0.0.1:8089/images/speaker_sam_300x300.png', 2),
 (3, 'Jordan Blake', 'Livestock judge', 'http://127.0.0.1:8089/images/speaker_jordan_300x300.png', 3);

INSERT INTO event (serial, name, subtitle, venue, time_start, time_stop, ignore_time_stop, picture_url, tickets_url, price, is_tba, hashtag, event_type, related_events, top_filter_ref) VALUES
 (1, 'Opening Parade', 'Floats and marching bands downtown', 0, '2026-07-03T15:00:00Z', '2026-07-03T18:00:00Z', 0, 'http://127.0.0.1:8089/images/event_parade_600x400.png', NULL, 'Free', 0, '#fairparade', 0, NULL, 0),
 (2, 'Rodeo Finals', 'Bareback and saddle bronc', 1, '2026-07-05T19:00:00Z', '2026-07-05T22:00:00Z', 0, 'http://127.0.0.1:8089/images/event_rodeo_600x400.png', 'https://tickets.example.org/rodeo', '45.00', 0, '#rodeofinals', 1, '[4]', 1),
 (3, 'Country Night', 'Live music under the stars', 2, '2026-07-05T23:00:00Z', '2026-07-06T02:00:00Z', 0, 'http://127.0.0.1:8089/images/event_country_600x400.png', NULL, '20.00', 0, NULL, 2, NULL, 2),
 (4, 'Chuckwagon Races', 'Evening heats', 1, '2026-07-06T18:30:00Z', '2026-07-06T21:00:00Z', 0, 'http://127.0.0.1:8089/images/event_wagons_600x400.png', NULL, '30.00', 0, NULL, 1, '[2]', 1),
 (5, 'Heritage Cattle Show', 'Judging in the show ring', 3, '2026-07-07T16:00:00Z', '2026-07-07T18:00:00Z', 1, 'http://127.0.0.1:8089/images/event_cattle_600x400.png', NULL, 'Free', 0, NULL, 3, NULL, 0),
 (6, 'Winter Rodeo', 'First rodeo of the new season', 1, '2027-01-16T19:00:00Z', '2027-01-16T22:00:00Z', 0, 'http://127.0.0.1:8089/images/event_winter_600x400.png', NULL, NULL, 0, NULL, 1, NULL, 1),
 (7, 'Spring Concert', 'Line-up to be announced', 2, '2027-04-10T20:00:00Z', '2027-04-10T23:00:00Z', 0, NULL, NULL, NULL, 1, NULL, 2, NULL, 2);

INSERT INTO event_category (serial, name, picture_url, parent_ref, background_color) VALUES
 (1, 'Rodeo', 'http://127.0.0.1:8089/images/category_rodeo.png', 0, '#B03A2E'),
 (2, 'Music', 'http://127.0.0.1:8089/images/category_music.png', 0, '#2874A6'),
 (3, 'Family', 'http://127.0.0.1:8089/images/category_family.png', 0, '#239B56'),
 (4, 'Chuckwagons', 'http://127.0.0.1:8089/images/category_wagons.png', 1, '#B03A2E');

INSERT INTO event_event_category_links VALUES
 (1, 3, 'Family'), (2, 1, 'Rodeo'), (3, 2, 'Music'), (4, 4, 'Rodeo'), (5, 3, 'Family'), (6, 1, 'Rodeo'), (7, 2, 'Music');

INSERT INTO attendee VALUES
 (1, 'Casey Morgan', 'Volunteer', 'http://127.0.0.1:8089/images/attendee_casey_200x200.png'),
 (2, 'Riley Chen', 'Exhibitor', 'http://127.0.0.1:8089/images/attendee_riley_200x200.png'),
 (3, 'Taylor Brooks', 'Visitor', 'http://127.0.0.1:8089/images/attendee_taylor_200x200.png'),
 (4, 'Jamie Ortiz', 'Rodeo fan', 'http://127.0.0.1:8089/images/attendee_jamie_200x200.png');

INSERT INTO advertising_banners VALUES
 (1, 'banner', 'Rodeo tickets', 'https://tickets.example.org/rodeo', 'http://127.0.0.1:8089/images/banner_rodeo_640x100.png', 'http://127.0.0.1:8089/images/banner_rodeo_1280x100.png', 'http://127.0.0.1:8089/images/banner_rodeo_1024x120.png', 'http://127.0.0.1:8089/images/banner_rodeo_1600x120.png', 2),
 (2, 'banner', 'Fair food', 'https://food.example.org/', 'http://127.0.0.1:8089/images/banner_food_640x100.png', 'http://127.0.0.1:8089/images/banner_food_1280x100.png', 'http://127.0.0.1:8089/images/banner_food_1024x120.png', 'http://127.0.0.1:8089/images/banner_food_1600x120.png', 1),
 (3, 'banner', 'Midway rides', 'https://rides.example.org/', 'http://127.0.0.1:8089/images/banner_rides_640x100.png', 'http://127.0.0.1:8089/images/banner_rides_1280x100.png', 'http://127.0.0.1:8089/images/banner_rides_1024x120.png', 'http://127.0.0.1:8089/images/banner_rides_1600x120.png', 3),
 (4, 'interstitial', 'Welcome', 'https://www.example.org/', 'http://127.0.0.1:8089/images/welcome_640x960.png', NULL, NULL, NULL, 4);

INSERT INTO advertising_links VALUES
 (1, 'events'), (2, 'events'), (3, 'favorites'), (3, 'matches'), (4, 'events');

INSERT INTO action_link_section VALUES
 (1, 'Explore the Fair', 1),
 (2, 'Tickets and Info', 2);

INSERT INTO action_link VALUES
 (1, 'Rodeo Finals', 'Tonight at the Grandstand', 'http://127.0.0.1:8089/images/link_rodeo.png', '/event?serial=2', 1, 0, 0, 1),
 (2, 'Full Schedule', 'Every show, day by day', 'http://127.0.0.1:8089/images/link_schedule.png', '/com.selbero.azimov.fragments.Schedule_Pager_Fragment?title=Schedule', 1, 0, 0, 2),
 (3, 'Grandstand', 'Rodeo and chuckwagons', 'http://127.0.0.1:8089/images/link_grandstand.png', '/venue?serial=1', 1, 0, 0, 3),
 (4, 'Meet the Judges', 'Livestock experts', 'http://127.0.0.1:8089/images/link_judges.png', '/index?serial=3', 1, 0, 0, 4),
 (5, 'Buy Tickets', NULL, 'http://127.0.0.1:8089/images/link_tickets.png', 'https://tickets.example.org/', 2, 0, 0, 1),
 (6, 'Site Map', NULL, 'http://127.0.0.1:8089/images/link_map.png', 'http://127.0.0.1:8089/images/site_map_800x600.png', 2, 0, 0, 2),
 (7, 'Ranch Supply Co.', 'Gold partner', NULL, 'https://ranch.example.org/', 0, 0, 3, 1),
 (8, 'Prairie Radio', 'Media partner', NULL, 'https://radio.example.org/', 0, 0, 3, 2);

INSERT INTO data_extensions VALUES
 ('e', 2, 'about', 'About', 'The top riders of the season meet for the championship round.', NULL),
 ('e', 2, 'tickets', 'Tickets', 'Grandstand seats from 45.00', NULL),
 ('e', 2, 'tickets', 'Tickets', NULL, 'https://tickets.example.org/rodeo'),
 ('v', 1, 'about', 'About', 'Covered seating facing the rodeo arena and the chuckwagon track.', NULL),
 ('v', 1, 'access', 'Getting There', 'Enter by the north gate; ramps on both sides.', NULL),
 ('et', 3, 'bio', 'Biography', 'Has judged cattle at county and provincial fairs for twenty years.', NULL),
 ('et', 3, 'judging', 'Judging', 'Heritage Cattle Show', NULL);

INSERT INTO details_display VALUES
 ('e', 'header', '{"blur_picture_big":"0"}');
