#!/bin/sh
# Stand-in for Maven's Windows launcher mvn.cmd: hands all its arguments on to this machine's mvn.
exec mvn "$@"
