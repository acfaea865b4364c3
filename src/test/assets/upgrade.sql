INSERT INTO cards VALUES ('upgraded');
INSERT INTO cards VALUES ('upgraded again');
