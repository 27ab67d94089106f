-- Attendee database (EventbaseDB type ATTENDEE): the signed-in attendee's direct messages.
-- Attendee names and pictures are read from the event database's attendee table.

CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT);

CREATE TABLE direct_message (serial INTEGER PRIMARY KEY, sender INTEGER, recipient INTEGER, body TEXT,
  timestamp TEXT, is_read INTEGER DEFAULT 0);
