# A fifth up and back, sung across a small range, then single notes and a banner.
Eltetra.setVocalRange(48, 55)
Eltetra.setTempo(240)
Eltetra.setMode("ASC")
Eltetra.setExerciseAndPlay({"title":"Fifth","subtitle":"1-5-1","intro":[],"mainPhrase":[{"midiNumber":48,"duration":1},{"midiNumber":[50,52],"duration":1}],"end":[]})
wait 1500
Eltetra.pause()
wait 100
Eltetra.queryProgress(0.5)
wait 100
Eltetra.play()
wait 2000
Eltetra.noteOn(69)
wait 300
Eltetra.noteOff(69)
view AdmobBannerView
wait 50
Navigation.setRoot({"id":"home","waitForRender":true,"duration":200})
wait 400
PitchDetector.listenTask()
wait 500
focusLoss
wait 50
back
