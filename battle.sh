#!/bin/sh
# Starts underdark3.battle headless in Debian's Robocode with the built robot (target/classes as
# a development path) and prints the results table.
set -e
cd "$(dirname "$0")"
export JDK_JAVA_OPTIONS=--add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED
# The first start lays Robocode's working folder, with a copy of the sample robots.
/usr/games/robocode -help > /dev/null
config=~/.local/share/robocode/1.9.3.9/config/robocode.properties
touch "$config"
sed -i '/^robocode.options.development.path=/d' "$config"
echo "robocode.options.development.path=$(pwd)/target/classes" >> "$config"
/usr/games/robocode -nodisplay -nosound -battle "$(pwd)/underdark3.battle" -results /dev/stdout
