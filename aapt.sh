#!/bin/bash
# Puts the AARs that Maven copied to target/aar on the class path (target/classes), gathers their
# assets, and makes R and target/resources.ap_ for the app and its AARs with Debian's aapt.
set -e
cd target
mkdir -p classes assets generated-sources/r
res=() packages=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." assets/
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ -A assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
