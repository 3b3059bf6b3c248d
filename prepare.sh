#!/usr/bin/env bash
# Maven's generate-sources step: fetches the Android libraries of android-libs.txt (without their
# dependency trees, which Maven cannot follow for AARs), unpacks their classes into target/classes,
# runs Debian's aapt over src/main/res and the libraries' res/, and compiles R for every package.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/libs" "$t/classes" "$t/test-classes/com/android/tools"
if [ ! -f "$t/libs/.done" ]; then
    {
        echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>libs</artifactId>'
        echo '<version>1</version><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId>'
        echo '<version>3.8.1</version><configuration><outputDirectory>.</outputDirectory><artifactItems>'
        # with Robolectric's own two AARs, which the tests' classpath cannot take as they come
        printf '%s\n' androidx.test:monitor:1.8.0:aar androidx.test.espresso:espresso-idling-resource:3.7.0:aar \
            | cat android-libs.txt - | sed -E 's#(.*):(.*):(.*):(.*)#<artifactItem><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>\4</type></artifactItem>#'
        echo '</artifactItems></configuration></plugin></plugins></build></project>'
    } > "$t/libs/pom.xml"
    mvn -q -B -f "$t/libs/pom.xml" -Dmaven.repo.local="$MAVEN_REPO" dependency:copy
    for aar in "$t"/libs/*.aar; do
        d=${aar%.aar}
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ ! -f "$jar" ] || unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*' &> /dev/null || [ $? = 11 ]
        done
        if [ -d "$d/res" ]; then
            # aapt v1 wants the older spellings of three newer constructs
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name=#<item type="id" name=#g' \
                -e 's#<attr format="[a-z|]+" (name="android:)#<attr \1#g' {} +
            find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    done
    for jar in "$t"/libs/*.jar; do unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*' &> /dev/null || [ $? = 11 ]; done
    touch "$t/libs/.done"
fi
if [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer "$t/resources.ap_" 2>/dev/null)" ] \
        || [ ! -f "$t/resources.ap_" ]; then
    res=() packages=()
    for d in "$t"/libs/*/; do
        [ -d "$d/res" ] && res+=(-S "$d/res")
        packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    done
    rm -rf "$t/r"
    mkdir -p "$t/r"
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk -J "$t/r" \
        --extra-packages "$(printf "%s\n" "${packages[@]}" | sort -u | paste -sd:)" -F "$t/resources.ap_"
    javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
fi
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=co.ixnorio
PROPS
