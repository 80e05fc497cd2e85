#!/usr/bin/env bash
# Run by the build (maven-antrun-plugin, in target/): unpacks the AARs that maven-dependency-plugin
# copied to aar/main and aar/test, puts their classes on the class paths, and makes R.java and the
# resource package (resources.ap_) with Debian's aapt from the app's res and the AARs' res.
# Argument: the framework-res.apk to link against.
set -euo pipefail
framework=$1
unpack() { # $1: folder of AARs, $2: where their classes go
    for aar in "$1"/*.aar; do
        dir=${aar%.aar}
        mkdir -p "$dir" "$2"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack aar/main classes
unpack aar/test test-classes

# Dependents before their dependencies: the first -S holding a resource wins.
res=(-S ../src/main/res)
packages=()
for name in com.github.paolorotolo.appintro com.android.support.design \
        com.android.support.preference-v14 com.android.support.preference-v7 \
        com.android.support.appcompat-v7 $(ls aar/main | grep -v '\.aar$'); do
    dir=aar/main/${name#aar/main/}
    case " ${res[*]} " in *" $dir/res "*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    manifest=$dir/AndroidManifest.xml
    [ -f "$manifest" ] || manifest=$dir/aapt/AndroidManifest.xml
    [ -f "$dir/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$manifest" | cut -d'"' -f2)")
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
