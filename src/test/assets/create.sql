CREATE TABLE cards (name TEXT);
INSERT INTO cards VALUES ('created');
