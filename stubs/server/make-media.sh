#!/usr/bin/env bash
# Makes the stand-in server's placeholder media under data/media (run once; the files are kept in the tree).
# Each template: video/<name>.mp4 (2 s with a tone; black where the photos show through), sample/<name>.mp4
# (a grey stand-in photo in that place), thumb/<name>.jpg; single-photo ones also mask/<name>.png (opaque
# where the photo shows) and, when framed, frame/<name>.png (a border over the photo).
set -euo pipefail
cd "$(dirname "$0")/data/media"; mkdir -p video sample thumb mask frame category winner
ff() { ffmpeg -loglevel error -y "$@"; }
S=90x160; box="x=15:y=25:w=60:h=110"
template() { # name colour multi(0/1) framed(0/1)
  local n=$1 c=$2 area="$box"; [ "$3" = 1 ] && area="x=0:y=0:w=90:h=130"
  for kind in video sample; do
    local fill=black; [ $kind = sample ] && fill=gray
    ff -f lavfi -i "color=c=$c:s=$S:d=2:r=10" -f lavfi -i "sine=f=440:d=2:sample_rate=22050" \
      -vf "drawbox=$area:c=$fill:t=fill" -c:v libx264 -crf 40 -pix_fmt yuv420p -c:a aac -b:a 12k -ac 1 \
      -movflags +faststart -shortest $kind/$n.mp4
  done
  ff -i sample/$n.mp4 -frames:v 1 -q:v 10 thumb/$n.jpg
  if [ "$3" = 0 ]; then
    ff -f lavfi -i "color=c=$c:s=$S,format=rgba" -frames:v 1 \
      -vf "geq=r='r(X,Y)':g='g(X,Y)':b='b(X,Y)':a='if(between(X,15,74)*between(Y,25,134),255,0)'" mask/$n.png
    [ "$4" = 1 ] && ff -f lavfi -i "color=c=white:s=$S,format=rgba" -frames:v 1 \
      -vf "geq=r=255:g=255:b=255:a='if(between(X,12,77)*between(Y,22,137)*not(between(X,15,74)*between(Y,25,134)),255,0)'" frame/$n.png
  fi
  return 0
}
template rose 0xb03050 0 1; template heart 0xd04040 1 0; template moon 0x303080 0 0
template smile 0xd0a020 0 1; template together 0x20a060 1 0
ff -f lavfi -i "color=c=white@0.8:s=60x20,format=rgba" -frames:v 1 watermark.png
for c in 1:0xd04040 2:0x20a060; do ff -f lavfi -i "color=c=${c#*:}:s=48x48" -frames:v 1 category/${c%%:*}.png; done
ff -f lavfi -i "color=c=0x808080:s=48x48" -frames:v 1 winner/1.png
