#!/usr/bin/env bash
# Android steps of the Maven build (pom.xml calls each with the class paths in the environment):
#   resources     jetify the old-support AARs, make their res/ readable by aapt 1, run aapt for
#                 R.java and the resource package, write Robolectric's test_config.properties
#   compile       Kotlin (with the Android Extensions plugin) then javac: src/main/java and stubs/src
#   test-compile  Kotlin: src/test/java and stubs/server
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAR=$T/aar
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

kotlinc() {
    local ext
    ext=$(tr ':' '\n' <<<"$TOOLS_CP" | grep '/kotlin-android-extensions-[0-9.]*\.jar$')
    java -cp "$TOOLS_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect \
        -jvm-target 1.8 -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:ignore \
        -Xplugin="$ext" -P plugin:org.jetbrains.kotlin.android:package=com.prinolia.jcps \
        -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" "$@"
}

case "$1" in
resources)
    rm -rf $T/aar-res $T/aar-classes $T/generated-sources/r $AAR/*/
    mkdir -p $T/aar-res $T/aar-classes $T/generated-sources/r $T/test-classes/com/android/tools
    for file in $AAR/*.aar; do
        mkdir -p "${file%.aar}" && (cd "${file%.aar}" && jar xf "../$(basename "$file")")
    done
    # SmartRefreshLayout is built against the old support library: rewrite it to androidx.
    java -cp "$TOOLS_CP" build/Jetify.java $AAR/refresh-*/classes.jar
    packages=()
    for dir in $AAR/*/; do
        name=$(basename "$dir")
        for jar in "$dir"classes.jar "$dir"libs/*.jar; do
            [ -f "$jar" ] && (cd $T/aar-classes && jar xf "../../$jar") || true
        done
        [ -d "$dir"res ] || continue
        [ -n "$(ls -A "$dir"res)" ] || continue
        mkdir -p $T/aar-res/$name
        for sub in "$dir"res/*/; do
            # aapt 1 knows the qualifiers up to API 29
            v=$(basename "$sub" | grep -o -- '-v[0-9]*$' | tr -dc 0-9 || true)
            [ -n "$v" ] && [ "$v" -gt 29 ] && continue
            cp -r "$sub" $T/aar-res/$name/
        done
        find $T/aar-res/$name -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" name="\1">\2</item>#g' {} +
        find $T/aar-res/$name -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        pkg=$(grep -o 'package="[^"]*"' "$dir"AndroidManifest.xml | cut -d'"' -f2)
        [ -s "$dir"R.txt ] && [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
    done
    res_args=(-S src/main/res)
    for dir in $T/aar-res/*/; do res_args+=(-S "$dir"); done
    aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
        "${res_args[@]}" -I "$FRAMEWORK_RES" -J $T/generated-sources/r \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_
    cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.prinolia.jcps
PROPS
    ;;
compile)
    mkdir -p $T/classes
    cp=$T/aar-classes:$COMPILE_CP
    kotlinc -d $T/classes -cp "$cp" src/main/java stubs/src $T/generated-sources/r
    javac -nowarn -encoding UTF-8 -d $T/classes -cp "$T/classes:$cp" \
        $(find src/main/java stubs/src $T/generated-sources/r -name '*.java')
    ;;
test-compile)
    mkdir -p $T/test-classes
    kotlinc -d $T/test-classes -cp "$T/classes:$T/aar-classes:$TEST_CP" src/test/java stubs/server
    ;;
esac
