#!/bin/sh
# Starts the ETEWatch Manager Client in its working folder.
cd "$(dirname "$0")" || exit 1
exec java -cp Client.jar KEGC_Client "$@"
