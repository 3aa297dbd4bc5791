#!/usr/bin/env python3
"""Writes the collage editor's built-in layout templates to src/main/assets/collage/:
templates.json (cells of every template as fractions of the canvas) and one PNG thumbnail per
template (white cells on a clear background; the panel tints it). Run from the project root."""
import json, os, struct, zlib

OUT = "src/main/assets/collage"
THUMB = 72
GAP = 4


def grid(cols, rows, count=None):
    cells = []
    for r in range(rows):
        for c in range(cols):
            cells.append([c / cols, r / rows, (c + 1) / cols, (r + 1) / rows])
    return cells[:count] if count else cells


def rows_of(counts):
    """One row per entry, each row split into that many equal cells."""
    cells, n = [], len(counts)
    for r, k in enumerate(counts):
        for c in range(k):
            cells.append([c / k, r / n, (c + 1) / k, (r + 1) / n])
    return cells


def cols_of(counts):
    return [[t, l, b, r] for l, t, r, b in rows_of(counts)]


def big_first(count, vertical):
    """One large cell on the left (or top) half, the rest stacked beside it."""
    rest = count - 1
    cells = [[0, 0, 0.5, 1] if vertical else [0, 0, 1, 0.5]]
    for i in range(rest):
        if vertical:
            cells.append([0.5, i / rest, 1, (i + 1) / rest])
        else:
            cells.append([i / rest, 0.5, (i + 1) / rest, 1])
    return cells


def layouts(count):
    out = []
    if count == 1:
        return [grid(1, 1)]
    out.append(rows_of([1] * count) if count <= 4 else None)
    out.append(cols_of([1] * count) if count <= 4 else None)
    out.append(big_first(count, True))
    out.append(big_first(count, False))
    for cols in (2, 3, 4):
        rows = -(-count // cols)
        if rows * cols == count and rows > 1:
            out.append(grid(cols, rows))
    # rows with an uneven split, e.g. 5 -> 2+3 and 3+2
    for split in range(2, 5):
        per = [count // split + (1 if i < count % split else 0) for i in range(split)]
        if max(per) <= 4 and min(per) >= 1:
            out.append(rows_of(per))
            out.append(rows_of(per[::-1]))
            out.append(cols_of(per))
    res, seen = [], set()
    for cells in out:
        if cells is None:
            continue
        key = json.dumps([[round(v, 4) for v in c] for c in cells])
        if key not in seen:
            seen.add(key)
            res.append(cells)
    return res


def long_layouts(count):
    """Tall layouts for 10 to 18 photos: two or three columns, rows as needed."""
    res = []
    for cols in (2, 3):
        rows = -(-count // cols)
        per = [cols] * (count // cols) + ([count % cols] if count % cols else [])
        res.append(rows_of(per))
        res.append(rows_of(per[::-1]))
    return res


def png(width, height, pixels):
    raw = b"".join(b"\x00" + bytes(row) for row in pixels)
    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def thumbnail(cells):
    rows = [[0] * (THUMB * 4) for _ in range(THUMB)]
    for l, t, r, b in cells:
        x0, y0 = int(l * THUMB) + GAP // 2, int(t * THUMB) + GAP // 2
        x1, y1 = int(r * THUMB) - GAP // 2, int(b * THUMB) - GAP // 2
        for y in range(max(0, y0), min(THUMB, y1)):
            for x in range(max(0, x0), min(THUMB, x1)):
                rows[y][x * 4:x * 4 + 4] = [255, 255, 255, 255]
    return png(THUMB, THUMB, rows)


def main():
    os.makedirs(OUT + "/template", exist_ok=True)
    templates = []
    for count in range(1, 19):
        for i, cells in enumerate(layouts(count) if count <= 9 else long_layouts(count)):
            tid = "%d_%d" % (count, i + 1)
            thumb = "collage/template/%s.png" % tid
            with open("src/main/assets/" + thumb, "wb") as f:
                f.write(thumbnail(cells))
            templates.append({"id": tid, "count": count, "thumb": thumb,
                              "cells": [[round(v, 4) for v in c] for c in cells]})
    with open(OUT + "/templates.json", "w") as f:
        json.dump({"templates": templates}, f, indent=1)
    print(len(templates), "templates")


if __name__ == "__main__":
    main()
