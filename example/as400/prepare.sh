#!/bin/sh
# Prepares the AS/400 stand-in for the example: the IFS folder /tmp/as400example that the
# as400IFS action saves (the stand-in's IFS is this machine's file system), the library EXSRC with
# the two objects that the as400Objects action saves, and the empty library EXLIB it restores them
# into. The libraries lie in the stand-in's folder: the first argument, else /tmp/as400 (the
# default of the system property as400.root).
set -e
root=${1:-/tmp/as400}
mkdir -p /tmp/as400example/doc "$root/QSYS.LIB/EXSRC.LIB" "$root/QSYS.LIB/EXLIB.LIB"
echo "The example's IFS folder, restored into the install location." > /tmp/as400example/readme.txt
echo "How to use the example." > /tmp/as400example/doc/guide.txt
echo "program HELLO" > "$root/QSYS.LIB/EXSRC.LIB/HELLO.PGM"
echo "data area HELLO" > "$root/QSYS.LIB/EXSRC.LIB/HELLO.DTAARA"
