#!/usr/bin/env python3
# Builds assets/bible.db from Debian's bible-kjv text: python3 tools/make_bible_db.py target/assets/bible.db
import base64, os, re, sqlite3, subprocess, sys

KEY = b"offline.bible.kjv"
BOOKS = [(10, "Genesis"), (20, "Exodus"), (30, "Leviticus"), (40, "Numbers"), (50, "Deuteronomy"),
         (60, "Joshua"), (70, "Judges"), (80, "Ruth"), (90, "1 Samuel"), (100, "2 Samuel"),
         (110, "1 Kings"), (120, "2 Kings"), (130, "1 Chronicles"), (140, "2 Chronicles"), (150, "Ezra"),
         (160, "Nehemiah"), (190, "Esther"), (220, "Job"), (230, "Psalms"), (240, "Proverbs"),
         (250, "Ecclesiastes"), (260, "Song of Solomon"), (290, "Isaiah"), (300, "Jeremiah"),
         (310, "Lamentations"), (330, "Ezekiel"), (340, "Daniel"), (350, "Hosea"), (360, "Joel"),
         (370, "Amos"), (380, "Obadiah"), (390, "Jonah"), (400, "Micah"), (410, "Nahum"),
         (420, "Habakkuk"), (430, "Zephaniah"), (440, "Haggai"), (450, "Zechariah"), (460, "Malachi"),
         (470, "Matthew"), (480, "Mark"), (490, "Luke"), (500, "John"), (510, "Acts"), (520, "Romans"),
         (530, "1 Corinthians"), (540, "2 Corinthians"), (550, "Galatians"), (560, "Ephesians"),
         (570, "Philippians"), (580, "Colossians"), (590, "1 Thessalonians"), (600, "2 Thessalonians"),
         (610, "1 Timothy"), (620, "2 Timothy"), (630, "Titus"), (640, "Philemon"), (650, "Hebrews"),
         (660, "James"), (670, "1 Peter"), (680, "2 Peter"), (690, "1 John"), (700, "2 John"),
         (710, "3 John"), (720, "Jude"), (730, "Revelation")]


def encrypt(text):
    data = text.encode("utf-8")
    return base64.b64encode(bytes(b ^ KEY[i % len(KEY)] for i, b in enumerate(data))).decode("ascii")


out = sys.argv[1]
os.makedirs(os.path.dirname(out) or ".", exist_ok=True)
if os.path.exists(out):
    os.remove(out)
text = subprocess.run(["bible", "-f", "Gen1:1-Rev22:21"], check=True, capture_output=True, encoding="utf-8").stdout
abbrevs, verses = [], []
for line in text.splitlines():
    m = re.match(r"(\d?[A-Za-z]+)(\d+):(\d+) (.*)", line)
    if not abbrevs or abbrevs[-1] != m.group(1):
        abbrevs.append(m.group(1))
    verses.append((len(verses) + 1, int(m.group(3)), int(m.group(2)), len(abbrevs), encrypt(m.group(4).strip())))
assert len(abbrevs) == 66 and len(verses) == 31102, (len(abbrevs), len(verses))

db = sqlite3.connect(out)
db.executescript("""
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE libros (_id INTEGER PRIMARY KEY, book_number INTEGER NOT NULL, nombre TEXT NOT NULL);
CREATE TABLE versiculos (_id INTEGER PRIMARY KEY, numero INTEGER NOT NULL, capitulo INTEGER NOT NULL, libro INTEGER NOT NULL, texto TEXT NOT NULL, bis INTEGER NOT NULL DEFAULT 0, mark INTEGER NOT NULL DEFAULT 0);
CREATE INDEX versiculos_libro ON versiculos (libro, capitulo, numero);
CREATE TABLE notas (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number INTEGER NOT NULL, chapter INTEGER NOT NULL, verse INTEGER NOT NULL, text TEXT, date TEXT);
CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);
PRAGMA user_version = 1;
""")
db.executemany("INSERT INTO libros VALUES (?, ?, ?)", [(i + 1, n, encrypt(name)) for i, (n, name) in enumerate(BOOKS)])
db.executemany("INSERT INTO versiculos VALUES (?, ?, ?, ?, ?, 0, 0)", verses)
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "bless.sql"), encoding="utf-8") as f:
    for line in f.read().splitlines():
        db.execute(line)
db.commit()
db.close()
