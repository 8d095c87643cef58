#!/usr/bin/env bash
# One command: build (unless --no-build) and start the client on Equinox (EclipseStarter).
# The site (management server stand-in data) and the user come from ISXC_SITE / ISXC_USER.
#   ./run.sh                      start on $DISPLAY (or a private Xvfb if none), wait until it exits
#   ./run.sh --screenshot F.png   start under a private Xvfb, screenshot after the window is up, then stop
set -euo pipefail
cd "$(dirname "$0")"
BUILD=1; SHOT=""
while [ $# -gt 0 ]; do case "$1" in
  --no-build) BUILD=0;; --screenshot) SHOT="$(realpath -m "$2")"; shift;; *) echo "unknown arg $1" >&2; exit 2;; esac; shift; done

if [ "$BUILD" = 1 ]; then rm -rf launcher/target/rcp; mvn -B -q ${MVN_ARGS:-} -DskipTests package; fi

SITE="$(realpath -m "${ISXC_SITE:-stubs/site.xml}")"; USER_NAME="${ISXC_USER:-admin}"
# no sound card: ALSA's null device gives Java Sound its playback and capture lines
[ -e /proc/asound/cards ] && grep -q '^ *[0-9]' /proc/asound/cards || export ALSA_CONFIG_PATH="/usr/share/alsa/alsa.conf:$PWD/stubs/asoundrc"
RT="$PWD/launcher/target/rcp"
mkdir -p "$RT/configuration"
bundles=""
for f in "$RT"/plugins/*.jar; do
  n=$(basename "$f")
  case "$n" in
    org.eclipse.osgi.jar) continue ;;                         # the framework itself (osgi.framework)
    org.eclipse.equinox.common.jar|org.apache.felix.scr.jar|org.eclipse.equinox.event.jar) n="$n@2:start" ;;
    org.eclipse.core.runtime.jar) n="$n@start" ;;
    org.eclipse.swt.gtk.linux.*.jar) ;;                       # fragments must NOT get :start
  esac
  bundles="${bundles:+$bundles,}reference:file:$n"
done
cat > "$RT/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=com.obmenix.isxc.surveillance.ui.application
eclipse.consoleLog=true
osgi.instance.area=$RT/workspace
osgi.user.area=$RT/user
osgi.clean=true
INI

XVFB_PID=""
cleanup() { [ -n "${APP_PID:-}" ] && kill "$APP_PID" 2>/dev/null || true; [ -n "$XVFB_PID" ] && kill "$XVFB_PID" 2>/dev/null || true; }
trap cleanup EXIT
if [ -n "$SHOT" ] || [ -z "${DISPLAY:-}" ]; then
  for d in $(seq 90 120); do [ -e /tmp/.X11-unix/X$d ] || { DISP=":$d"; break; }; done
  Xvfb "$DISP" -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 & XVFB_PID=$!
  export DISPLAY="$DISP"; sleep 1
fi

cd "$RT"
java -Disxc.site="$SITE" -Disxc.user="$USER_NAME" -jar plugins/org.eclipse.osgi.jar -install "$RT" -configuration "$RT/configuration" -consoleLog \
  > >(tee "$RT/app.log") 2>&1 &
APP_PID=$!
if [ -z "$SHOT" ]; then wait "$APP_PID"; exit $?; fi

ok=0
for i in $(seq 1 60); do            # wait for the window (the app prints this from postWindowOpen)
  if grep -q 'workbench window open' "$RT/app.log" 2>/dev/null; then ok=1; break; fi
  kill -0 "$APP_PID" 2>/dev/null || break; sleep 1; done
[ "$ok" = 1 ] || { echo "workbench window did not open" >&2; exit 1; }
sleep 2
import -window root "$SHOT"
echo "screenshot: $SHOT"
xwininfo -root -tree | grep -i -E 'Site Monitoring|Thumbnails' || true
