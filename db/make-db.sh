#!/bin/sh
# Builds src/main/assets/b5NTfioOj from db/resources.sql: an SQLite file of 4096-byte pages, each
# page then encrypted on its own with AES/CBC/PKCS5Padding (key = IV = my_db_ed), giving
# 4112-byte chunks, the buffer_size the app decrypts with one doFinal each.
set -e
cd "$(dirname "$0")/.."
key=$(sed -n 's/.*name="my_db_ed"[^>]*>\([^<]*\)<.*/\1/p' src/main/res/values/database.xml)
hex=$(printf %s "$key" | od -An -tx1 | tr -d ' \n')
tmp=$(mktemp -d)
python3 -c 'import sqlite3, sys
db = sqlite3.connect(sys.argv[2])
db.execute("PRAGMA page_size = 4096")
db.executescript(open(sys.argv[1], encoding="utf-8").read())
db.execute("VACUUM")
db.close()' db/resources.sql "$tmp/db"
split -b 4096 -a 4 "$tmp/db" "$tmp/page."
mkdir -p src/main/assets
for page in "$tmp"/page.*; do
    openssl enc -aes-128-cbc -K "$hex" -iv "$hex" -in "$page"
done > src/main/assets/b5NTfioOj
rm -r "$tmp"
