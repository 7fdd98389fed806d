# Writes a plain placeholder image: one solid filled shape (rectangle or circle) on a transparent field.
# usage: placeholder_png.py OUT.png RRGGBB [size] [rect|circle]
import sys, zlib, struct
out, color = sys.argv[1], sys.argv[2]
size = int(sys.argv[3]) if len(sys.argv) > 3 else 48
shape = sys.argv[4] if len(sys.argv) > 4 else 'rect'
r, g, b = (int(color[i:i + 2], 16) for i in (0, 2, 4))
rows = b''
for y in range(size):
    row = b'\x00'
    for x in range(size):
        c = size / 2 - 0.5
        inside = shape == 'rect' or (x - c) ** 2 + (y - c) ** 2 <= (size / 2) ** 2
        row += bytes((r, g, b, 255 if inside else 0))
    rows += row
def chunk(t, d):
    return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0)) \
    + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')
open(out, 'wb').write(png)
